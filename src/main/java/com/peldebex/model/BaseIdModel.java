/*
 * Lets code read any model's id through getId without knowing its concrete type.
 */
package com.peldebex.model;

/**
 * A model with a string id; each subclass declares its own serialized id field.
 */
public abstract class BaseIdModel {

    public abstract String getId();
}
