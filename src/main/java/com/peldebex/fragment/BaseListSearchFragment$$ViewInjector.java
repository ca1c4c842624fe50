/*
 * Binds the search box, sticky-header list and grey overlay of a BaseListSearchFragment to its
 * fields. Each view is looked up by id, and the first two are cast to their field types. reset
 * sets all three back to null.
 */
package com.peldebex.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.peldebex.tripple.R;

public class BaseListSearchFragment$$ViewInjector<T extends BaseListSearchFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_box_view, "field 'mSearchBox'");
    target.mSearchBox = finder.castView(view, R.id.search_box_view, "field 'mSearchBox'");
    view = finder.findRequiredView(source, R.id.lv_contents, "field 'mLvContents'");
    target.mLvContents = finder.castView(view, R.id.lv_contents, "field 'mLvContents'");
    view = finder.findRequiredView(source, R.id.search_box_grey_overlay, "field 'mSearchGreyOverlay'");
    // The overlay field is a plain View, so no cast is needed.
    target.mSearchGreyOverlay = view;
  }

  @Override public void reset(T target) {
    target.mSearchBox = null;
    target.mLvContents = null;
    target.mSearchGreyOverlay = null;
  }
}
