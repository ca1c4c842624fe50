/*
 * Holder contract: layout id, view binding, clearing, and filling from an item.
 */
package com.peldebex.adapter;

import android.view.View;

public interface IViewHolder<T> {
	public int getLayoutId();

	public void initView(View contentView, int position);

	public void resetView(int position);

	public void initData(T object, int position);
}
