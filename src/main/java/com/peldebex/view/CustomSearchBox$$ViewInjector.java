/*
 * Binds CustomSearchBox's five child fields (cancel icon, search edit field, clear icon, overlay
 * and overlay text) to views found by id in the source, and clears them on reset. Each lookup uses
 * findRequiredView, so a layout that lacks one of these ids fails binding with a message naming
 * the field. The edit field and overlay text go through castView to match their declared types,
 * while the three plain View fields are assigned directly.
 */
package com.peldebex.view;

import android.view.View;

import butterknife.ButterKnife;

import com.peldebex.tripple.R;

public class CustomSearchBox$$ViewInjector<T extends com.peldebex.view.CustomSearchBox> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_cancel_search, "field 'ivCancelSearch'");
    target.ivCancelSearch = view;
    view = finder.findRequiredView(source, R.id.txt_search_input, "field 'txtSearchInput'");
    target.txtSearchInput = finder.castView(view, R.id.txt_search_input, "field 'txtSearchInput'");
    view = finder.findRequiredView(source, R.id.iv_search_bar_ico_clear, "field 'ivClear'");
    target.ivClear = view;
    view = finder.findRequiredView(source, R.id.view_search_overlay, "field 'viewOverlay'");
    target.viewOverlay = view;
    view = finder.findRequiredView(source, R.id.tv_search_text_overlay, "field 'tvOverlay'");
    target.tvOverlay = finder.castView(view, R.id.tv_search_text_overlay, "field 'tvOverlay'");
  }

  /**
   * Drops all five references to the child views.
   */
  @Override public void reset(T target) {
    target.ivCancelSearch = null;
    target.txtSearchInput = null;
    target.ivClear = null;
    target.viewOverlay = null;
    target.tvOverlay = null;
  }
}
