/*
 * Binds the six views of the trip details header holder by id from the inflated header layout into
 * its fields, and nulls the same six fields on reset. Each view is looked up as required and then
 * cast to the field's declared type. A missing id or a view of the wrong class therefore fails at
 * inject time, with a message naming the field, rather than later during binding.
 */
package com.peldebex.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.peldebex.tripple.R;
import com.peldebex.view.ActivitiesView;
import com.peldebex.view.CustomAvatar;
import com.peldebex.view.FlightTimeView;

public class TripDetailsSuggestionsAdapter$TripDetailsHeaderViewHolder$$ViewInjector<T extends com.peldebex.adapter.TripDetailsSuggestionsAdapter.TripDetailsHeaderViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_trip_details_city_time, "field 'layoutTripDetailsCityTime'");
    target.layoutTripDetailsCityTime = finder.castView(view, R.id.layout_trip_details_city_time, "field 'layoutTripDetailsCityTime'");
    view = finder.findRequiredView(source, R.id.view_trip_details_creator, "field 'mTripCreator'");
    target.mTripCreator = finder.castView(view, R.id.view_trip_details_creator, "field 'mTripCreator'");
    view = finder.findRequiredView(source, R.id.tv_trip_details_city, "field 'mTvCity'");
    target.mTvCity = finder.castView(view, R.id.tv_trip_details_city, "field 'mTvCity'");
    view = finder.findRequiredView(source, R.id.view_trip_details_flight_time, "field 'mViewTime'");
    target.mViewTime = finder.castView(view, R.id.view_trip_details_flight_time, "field 'mViewTime'");
    view = finder.findRequiredView(source, R.id.layout_trip_details_activities, "field 'mLayoutActivities'");
    target.mLayoutActivities = finder.castView(view, R.id.layout_trip_details_activities, "field 'mLayoutActivities'");
    view = finder.findRequiredView(source, R.id.ll_trip_details_tripplers, "field 'mLayoutListTripplers'");
    target.mLayoutListTripplers = finder.castView(view, R.id.ll_trip_details_tripplers, "field 'mLayoutListTripplers'");
  }

  /**
   * Drops every view reference set in inject, so the holder no longer points at the old layout.
   */
  @Override public void reset(T target) {
    target.layoutTripDetailsCityTime = null;
    target.mTripCreator = null;
    target.mTvCity = null;
    target.mViewTime = null;
    target.mLayoutActivities = null;
    target.mLayoutListTripplers = null;
  }
}
