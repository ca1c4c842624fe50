/*
 * Receives a clicked list item with its row view and position.
 */
package com.peldebex.adapter;

import android.view.View;

public interface IOnItemListClickListener<T> {
	public void OnItemListClick(T object, View contentView, int position);
}
