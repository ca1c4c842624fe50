/*
 * Single-method contract that BaseFilter calls for each model in the owner's list.
 */
package com.peldebex.helper;

/**
 * A model that BaseFilter can match against a lower-case, trimmed search key.
 */
public interface IFilterModel {
    boolean containsSearchKey(String searchKey);
}
