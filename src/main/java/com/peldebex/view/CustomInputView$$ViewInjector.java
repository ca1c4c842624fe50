/*
 * Binds CustomInputView's three view fields to children found by id in the given source, and
 * clears them again on reset. findRequiredView fails when an id is missing, naming the quoted
 * field in its message, and castView converts the view to the field's declared type.
 */
package com.peldebex.view;

import android.view.View;

import butterknife.ButterKnife;

import com.peldebex.tripple.R;

public class CustomInputView$$ViewInjector<T extends com.peldebex.view.CustomInputView> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.root_view, "field 'mViewRoot'");
    target.mViewRoot = view;
    view = finder.findRequiredView(source, R.id.txt_input, "field 'mTxtInput'");
    target.mTxtInput = finder.castView(view, R.id.txt_input, "field 'mTxtInput'");
    view = finder.findRequiredView(source, R.id.tv_input_counter, "field 'mTvInputCount'");
    target.mTvInputCount = finder.castView(view, R.id.tv_input_counter, "field 'mTvInputCount'");
  }

  /**
   * Nulling the fields drops the references to the child views.
   */
  @Override public void reset(T target) {
    target.mViewRoot = null;
    target.mTxtInput = null;
    target.mTvInputCount = null;
  }
}
