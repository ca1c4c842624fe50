/*
 * Keeps two lists: the full list from setModelsAndNotify and the visible list the RecyclerView
 * shows. A BaseFilter built with this adapter reads the full list through getTotalModels. It
 * delivers filtered results through notifyDataSetChanged(List), which replaces only the visible
 * list. Stable ids are enabled, so subclasses must return consistent ids from getItemId.
 */
package com.peldebex.adapter;

import android.widget.Filter;
import android.widget.Filterable;

import com.peldebex.helper.BaseFilter;
import com.peldebex.helper.IFilterModel;

import java.util.List;

public abstract class BaseFilterRecyclerAdapter<T extends IFilterModel> extends BaseRecyclerAdapter<T> implements Filterable, BaseFilter.IBaseFilter<T> {

    private List<T> mOriginalModels;
    private BaseFilter mFilter = new BaseFilter<T>(this);
    /**
     * Runs after each change to the visible list when given; it stays null with the one-argument
     * constructor.
     */
    private Runnable onNotifyDataChanged;

    public BaseFilterRecyclerAdapter(OnItemClickListener onItemClickListener) {
        super(onItemClickListener);
        setHasStableIds(true);
    }

    public BaseFilterRecyclerAdapter(OnItemClickListener onItemClickListener, Runnable onNotifyDataChanged) {
        this(onItemClickListener);
        this.onNotifyDataChanged = onNotifyDataChanged;
    }

    @Override
    public void setModelsAndNotify(List<T> models) {
        // Saves the full list first so later filtering can start from all items, not from an
        // earlier filtered result.
        mOriginalModels = models;
        setVisibleModelsAndNotify(models);
    }

    public void setVisibleModelsAndNotify(List<T> models) {
        mModels = models;
        notifyDataSetChanged();
        if (onNotifyDataChanged != null) {
            onNotifyDataChanged.run();
        }
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public List<T> getTotalModels() {
        return mOriginalModels;
    }

    @Override
    public void notifyDataSetChanged(List<T> models) {
        setVisibleModelsAndNotify(models);
    }
}
