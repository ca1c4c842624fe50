/*
 * Gives an item a numeric header id and a header name.
 */
package com.peldebex.adapter;

public interface IBlackHeader {
    public long getHeaderId();
    public String getHeaderName();
}
