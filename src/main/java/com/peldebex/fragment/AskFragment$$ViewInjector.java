/*
 * Binds AskFragment's layout views to its fields and clears them again. inject first lets the
 * parent injector bind its own views from the same source. It then looks up each view by resource
 * id, failing with the quoted field name if the view is absent, and casts it to the field's type.
 * reset undoes this after the parent reset.
 */
package com.peldebex.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.peldebex.tripple.R;

public class AskFragment$$ViewInjector<T extends AskFragment> extends BaseSearchFragment$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.screen_title, "field 'mViewTitle'");
    // Stored without a cast because the field is declared as a plain View.
    target.mViewTitle = view;
    view = finder.findRequiredView(source, R.id.btn_ask_feed, "field 'mBtnFeed'");
    target.mBtnFeed = finder.castView(view, R.id.btn_ask_feed, "field 'mBtnFeed'");
    view = finder.findRequiredView(source, R.id.btn_ask_archive, "field 'mBtnArchive'");
    target.mBtnArchive = finder.castView(view, R.id.btn_ask_archive, "field 'mBtnArchive'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_container, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_container, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.progress_loading_more, "field 'mProgressLoadingMore'");
    target.mProgressLoadingMore = finder.castView(view, R.id.progress_loading_more, "field 'mProgressLoadingMore'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mViewTitle = null;
    target.mBtnFeed = null;
    target.mBtnArchive = null;
    target.mSwipeRefreshLayout = null;
    target.mProgressLoadingMore = null;
  }
}
