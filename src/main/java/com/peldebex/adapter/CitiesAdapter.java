/*
 * Shows user locations as "city, country" rows in a RecyclerView and filters them through a
 * BaseFilter. It keeps two lists. mOriginalModels is the full set given to setModelsAndNotify, and
 * getTotalModels hands it to the filter. mModels is the list actually displayed, which
 * notifyDataSetChanged(List) replaces with each filter result. setModelsAndNotify resets both
 * lists, so later filtering starts from the new full set.
 */
package com.peldebex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import butterknife.InjectView;

import com.peldebex.helper.BaseFilter;
import com.peldebex.model.UserLocation;
import com.peldebex.tripple.R;
import com.peldebex.view.CustomTextView;

import java.util.List;

public class CitiesAdapter extends BaseRecyclerAdapter<UserLocation> implements Filterable, BaseFilter.IBaseFilter<UserLocation> {

    private BaseFilter mFilter;
    private List<UserLocation> mOriginalModels;

    public CitiesAdapter(OnItemClickListener onItemClickListener) {
        super(onItemClickListener);
        mFilter = new BaseFilter<>(this);
    }

    @Override
    public void setModelsAndNotify(List<UserLocation> models) {
        // Setting both lists means no filtered view from earlier data survives a new load.
        mOriginalModels = models;
        mModels = models;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public List<UserLocation> getTotalModels() {
        return mOriginalModels;
    }

    @Override
    public void notifyDataSetChanged(List<UserLocation> models) {
        // Only the displayed list changes, so the next query still filters the full set from
        // getTotalModels.
        mModels = models;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new LocationItemHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_text_item, viewGroup, false), onItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ((LocationItemHolder)viewHolder).onBind(getItem(i));
    }

    public class LocationItemHolder extends BaseRecyclerViewHolder<UserLocation> {
        /**
         * Package visible rather than private because the injector assigns target.tvContent
         * directly.
         */
        @InjectView(R.id.tv_item_content)
        CustomTextView tvContent;
        
        public LocationItemHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView, onItemClickListener);
        }

        @Override
        public void onBind(UserLocation model) {
            super.onBind(model);
            // A null location clears the text left by a recycled row.
            if (model == null) {
                tvContent.setText("");
            } else {
                tvContent.setText(model.getCityCountryNameWithComma());
            }
        }
    }
}
