/*
 * The holder keeps the model from the last onBind so that a click can report which item was
 * tapped. The listener can be replaced at any time through setOnItemClickListener.
 */
package com.peldebex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

/**
 * Row holder bound to one model. Views are injected in the constructor, then initView wires the
 * clicks, which go to the listener with the model and the row position.
 */
public abstract class BaseRecyclerViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {
    protected T model;
    protected OnItemClickListener onItemClickListener;

    public BaseRecyclerViewHolder(View itemView, OnItemClickListener onItemClickListener) {
        super(itemView);
        ButterKnife.inject(this, itemView);
        this.onItemClickListener = onItemClickListener;
        // initView runs inside this constructor, so a subclass override executes before the
        // subclass's own field initializers and constructor body.
        initView();
    }

    public void initView() {
        itemView.setOnClickListener(this);
    }

    public void onBind(T model) {
        this.model = model;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            // model is null for a click that comes before the first onBind.
            onItemClickListener.onItemClick(v, model, getPosition());
        }
    }
}
