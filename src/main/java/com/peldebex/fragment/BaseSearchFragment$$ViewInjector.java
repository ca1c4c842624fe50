/*
 * Binds the search fragment's three view fields to views looked up by id, and clears them again.
 * Every lookup uses findRequiredView, so a layout that lacks any of the three ids fails in inject,
 * and the quoted field name appears in the error message. reset nulls the same fields so the
 * fragment stops holding the views.
 */
package com.peldebex.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.peldebex.tripple.R;
import com.peldebex.view.CustomSearchBox;

public class BaseSearchFragment$$ViewInjector<T extends BaseSearchFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_box_view, "field 'mSearchBox'");
    target.mSearchBox = finder.castView(view, R.id.search_box_view, "field 'mSearchBox'");
    view = finder.findRequiredView(source, R.id.search_box_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.search_box_recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.search_box_grey_overlay, "field 'mSearchGreyOverlay'");
    // The overlay field is declared as a plain View, so the found view is assigned directly
    // without castView.
    target.mSearchGreyOverlay = view;
  }

  @Override public void reset(T target) {
    target.mSearchBox = null;
    target.mRecyclerView = null;
    target.mSearchGreyOverlay = null;
  }
}
