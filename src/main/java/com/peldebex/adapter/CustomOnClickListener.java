/*
 * Click listener that keeps a model and position from creation and hands both, with the clicked
 * view, to an IOnItemListClickListener.
 */
package com.peldebex.adapter;

import android.view.View;

public class CustomOnClickListener implements View.OnClickListener
{
	private int position;
	private IOnItemListClickListener callback;
	private Object model;

	public CustomOnClickListener(Object model, IOnItemListClickListener yourCallback, int pos)
	{
		position=pos;
		callback = yourCallback;
		this.model = model;
	}

	@Override public void onClick(View v) { callback.OnItemListClick(model, v, position); }
}
