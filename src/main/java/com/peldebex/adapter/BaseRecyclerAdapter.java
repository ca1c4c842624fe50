/*
 * Holds the model list for a RecyclerView and answers count and item lookups from it, treating a
 * null list as empty. Setting a list does not notify on its own; setModelsAndNotify does both.
 */
package com.peldebex.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {
    protected List<T> mModels;
    protected OnItemClickListener onItemClickListener;

    public BaseRecyclerAdapter(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public T getItem(int position) {
        // Positions outside 0..count-1 give null instead of throwing.
        return position>= 0 && position < getItemCount() ? mModels.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return (mModels == null) ? 0 : mModels.size();
    }

    public boolean isEmpty() {
        return mModels == null || mModels.size() == 0;
    }

    /**
     * Creates an empty list the first time, so callers get a list they can add to.
     */
    public List<T> getModels() {
        if (mModels == null) {
            mModels = new ArrayList<>();
        }
        return mModels;
    }

    /**
     * Does not notify the RecyclerView; callers must do it or use setModelsAndNotify.
     */
    public void setModels(List<T> models) {
        mModels = models;
    }

    public void setModelsAndNotify(List<T> models) {
        setModels(models);
        notifyDataSetChanged();
    }
}
