/*
 * Binds the seven view fields of a TripCreationFragment to views found by resource id, and clears
 * them again. inject looks up each required view in the source through the ButterKnife finder and
 * casts it to the field's type. reset nulls the same fields, so the two methods must list the same
 * fields.
 */
package com.peldebex.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.peldebex.tripple.R;

public class TripCreationFragment$$ViewInjector<T extends com.peldebex.fragment.TripCreationFragment> implements ButterKnife.Injector<T> {
  /**
   * Every lookup is required. The quoted field description is what the finder reports when an id
   * is absent, and castView checks each view against the declared field type.
   */
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.addTrip_btn_select_city, "field 'mBtnSelectCity'");
    target.mBtnSelectCity = finder.castView(view, R.id.addTrip_btn_select_city, "field 'mBtnSelectCity'");
    view = finder.findRequiredView(source, R.id.addTrip_view_flight_time, "field 'mFlightTimeView'");
    target.mFlightTimeView = finder.castView(view, R.id.addTrip_view_flight_time, "field 'mFlightTimeView'");
    view = finder.findRequiredView(source, R.id.addTrip_view_activities, "field 'mActivitiesView'");
    target.mActivitiesView = finder.castView(view, R.id.addTrip_view_activities, "field 'mActivitiesView'");
    view = finder.findRequiredView(source, R.id.addTrip_rv_tripplers, "field 'mRecyclerViewTripplers'");
    target.mRecyclerViewTripplers = finder.castView(view, R.id.addTrip_rv_tripplers, "field 'mRecyclerViewTripplers'");
    view = finder.findRequiredView(source, R.id.addTrip_btn_add_friends, "field 'mBtnAddFriends'");
    target.mBtnAddFriends = finder.castView(view, R.id.addTrip_btn_add_friends, "field 'mBtnAddFriends'");
    view = finder.findRequiredView(source, R.id.addTrip_btn_select_privacy, "field 'mBtnSelectPrivacy'");
    target.mBtnSelectPrivacy = finder.castView(view, R.id.addTrip_btn_select_privacy, "field 'mBtnSelectPrivacy'");
    view = finder.findRequiredView(source, R.id.addTrip_btn_leave, "field 'mBtnLeaveTrip'");
    target.mBtnLeaveTrip = finder.castView(view, R.id.addTrip_btn_leave, "field 'mBtnLeaveTrip'");
  }

  /**
   * Drops every view reference that inject set, so the fragment no longer holds those views. Any
   * field added to inject needs a matching null here.
   */
  @Override public void reset(T target) {
    target.mBtnSelectCity = null;
    target.mFlightTimeView = null;
    target.mActivitiesView = null;
    target.mRecyclerViewTripplers = null;
    target.mBtnAddFriends = null;
    target.mBtnSelectPrivacy = null;
    target.mBtnLeaveTrip = null;
  }
}
