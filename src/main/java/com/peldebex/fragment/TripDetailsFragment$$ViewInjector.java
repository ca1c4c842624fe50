/*
 * Binds the five view fields of TripDetailsFragment by finding each id in the given source and
 * casting it to the field's type, and reset sets them all back to null. inject has to run before
 * the fragment reads any of these fields.
 */
package com.peldebex.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.peldebex.tripple.R;

public class TripDetailsFragment$$ViewInjector<T extends TripDetailsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // mLayoutTabs is declared as a plain View, so it is assigned directly and, unlike the other
    // four fields, is not passed through castView.
    view = finder.findRequiredView(source, R.id.layout_trip_details_tabs, "field 'mLayoutTabs'");
    target.mLayoutTabs = view;
    view = finder.findRequiredView(source, R.id.btn_trips_suggestions, "field 'mBtnSuggestions'");
    // The quoted field name is only the description ButterKnife puts in its error when the view is
    // missing or has the wrong type.
    target.mBtnSuggestions = finder.castView(view, R.id.btn_trips_suggestions, "field 'mBtnSuggestions'");
    view = finder.findRequiredView(source, R.id.btn_trips_to_do, "field 'mBtnTodo'");
    target.mBtnTodo = finder.castView(view, R.id.btn_trips_to_do, "field 'mBtnTodo'");
    view = finder.findRequiredView(source, R.id.rv_trip_details_list_suggestions, "field 'mViewListSuggestions'");
    target.mViewListSuggestions = finder.castView(view, R.id.rv_trip_details_list_suggestions, "field 'mViewListSuggestions'");
    view = finder.findRequiredView(source, R.id.btn_trip_details_add_suggestion, "field 'mBtnAddSuggestion'");
    target.mBtnAddSuggestion = finder.castView(view, R.id.btn_trip_details_add_suggestion, "field 'mBtnAddSuggestion'");
  }

  @Override public void reset(T target) {
    target.mLayoutTabs = null;
    target.mBtnSuggestions = null;
    target.mBtnTodo = null;
    target.mViewListSuggestions = null;
    target.mBtnAddSuggestion = null;
  }
}
