/*
 * Callback for a clicked view together with its item and position.
 */
package com.peldebex.adapter;

import android.view.View;

public interface OnItemClickListener <T>{
    public void onItemClick(View v, T obj, int position);
}
