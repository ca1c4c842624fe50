/*
 * Binds CustomInputViewAddQuestion's root, edit field and counter fields to children found by id
 * in the source, and nulls them on reset. A missing id makes findRequiredView fail with the quoted
 * field name, and castView converts the edit field and counter to their declared types.
 */
package com.peldebex.view;

import android.view.View;

import butterknife.ButterKnife;

import com.peldebex.tripple.R;

public class CustomInputViewAddQuestion$$ViewInjector<T extends com.peldebex.view.CustomInputViewAddQuestion> implements ButterKnife.Injector<T> {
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
   * Drops all three child references.
   */
  @Override public void reset(T target) {
    target.mViewRoot = null;
    target.mTxtInput = null;
    target.mTvInputCount = null;
  }
}
