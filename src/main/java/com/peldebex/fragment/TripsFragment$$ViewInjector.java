/*
 * Binds the trips screen's views onto a TripsFragment. inject first lets the parent binder fill
 * the list and search fields, then looks up five views by id in source, casts four of them to
 * their field types and stores them on the target. reset clears the parent's fields and then nulls
 * these five.
 */
package com.peldebex.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.peldebex.tripple.R;

public class TripsFragment$$ViewInjector<T extends TripsFragment> extends BaseListSearchFragment$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent binder runs first, so the fields declared higher up are set before this class
    // adds its own.
    super.inject(finder, target, source);

    View view;
    // The title stays a plain View, so it needs no cast. A missing id fails here, and the quoted
    // field name goes into the error message.
    view = finder.findRequiredView(source, R.id.screen_title, "field 'mViewTitle'");
    target.mViewTitle = view;
    view = finder.findRequiredView(source, R.id.btn_trip_feed, "field 'mBtnFeed'");
    target.mBtnFeed = finder.castView(view, R.id.btn_trip_feed, "field 'mBtnFeed'");
    view = finder.findRequiredView(source, R.id.btn_my_trips, "field 'mBtnMyTrips'");
    target.mBtnMyTrips = finder.castView(view, R.id.btn_my_trips, "field 'mBtnMyTrips'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_container, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_container, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.progress_loading_more, "field 'mProgressLoadingMore'");
    target.mProgressLoadingMore = finder.castView(view, R.id.progress_loading_more, "field 'mProgressLoadingMore'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mViewTitle = null;
    target.mBtnFeed = null;
    target.mBtnMyTrips = null;
    target.mSwipeRefreshLayout = null;
    target.mProgressLoadingMore = null;
  }
}
