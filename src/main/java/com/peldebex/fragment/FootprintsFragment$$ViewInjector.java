/*
 * Binds FootprintsFragment's three injected views and releases them again. inject finds each
 * required view by id in the source, casts it to the field's type and assigns it; reset nulls the
 * same three fields so the fragment stops holding views once they are released.
 */
package com.peldebex.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.peldebex.tripple.R;

public class FootprintsFragment$$ViewInjector<T extends FootprintsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field description is used only in the error ButterKnife raises when the id is
    // missing from the layout.
    view = finder.findRequiredView(source, R.id.swipe_refresh_container, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_container, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.lv_footprints_content, "field 'mLvFootprints'");
    target.mLvFootprints = finder.castView(view, R.id.lv_footprints_content, "field 'mLvFootprints'");
    view = finder.findRequiredView(source, R.id.progress_loading_more, "field 'mProgressLoadingMore'");
    target.mProgressLoadingMore = finder.castView(view, R.id.progress_loading_more, "field 'mProgressLoadingMore'");
  }

  @Override public void reset(T target) {
    target.mSwipeRefreshLayout = null;
    target.mLvFootprints = null;
    target.mProgressLoadingMore = null;
  }
}
