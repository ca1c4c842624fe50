/*
 * Adapts a list of models to an Android list view, leaving each row's layout and filling to an
 * IViewHolder the subclass supplies. setModelsAndNotify swaps in a new list and asks the view to
 * redraw. getView builds a holder and inflates its row only when no recycled row is offered, then
 * keeps that holder in the row's tag. On every call, whether the row is new or recycled, it resets
 * the row and binds the item at that position.
 */
package com.peldebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over mModels whose rows are built and filled by an IViewHolder.
 */
public abstract class BaseAdapter2<T> extends BaseAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> mModels;

    public BaseAdapter2(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setModelsAndNotify(List<T> models) {
        mModels = models;
        notifyDataSetChanged();
    }

    public abstract IViewHolder<T> getViewHolder(int position);

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the view shows nothing before setModelsAndNotify is
        // first called.
        return mModels == null ? 0 : mModels.size();
    }

    @Override
    public T getItem(int position) {
        return mModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IViewHolder<T> holder;
        if (convertView == null) {
            holder = getViewHolder(position);
            convertView = mInflater.inflate(holder.getLayoutId(), parent, false);
            holder.initView(convertView, position);
            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder stored in its tag when it was inflated above, so
            // no new holder is made for it.
            holder = (IViewHolder<T>) convertView.getTag();
        }
        // New and recycled rows both pass through resetView first and then initData for the
        // current item.
        holder.resetView(position);
        holder.initData(getItem(position), position);
        return convertView;
    }
}
