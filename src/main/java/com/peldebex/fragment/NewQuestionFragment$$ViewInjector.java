/*
 * Binds the two view fields of a NewQuestionFragment, the city button and the question input, by
 * resource id. findRequiredView fails with the quoted field name when an id is missing, and reset
 * nulls both fields.
 */
package com.peldebex.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.peldebex.tripple.R;

public class NewQuestionFragment$$ViewInjector<T extends com.peldebex.fragment.NewQuestionFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_new_question_select_city, "field 'mBtnSelectCity'");
    target.mBtnSelectCity = finder.castView(view, R.id.btn_new_question_select_city, "field 'mBtnSelectCity'");
    view = finder.findRequiredView(source, R.id.input_view, "field 'mInputView'");
    target.mInputView = finder.castView(view, R.id.input_view, "field 'mInputView'");
  }

  @Override public void reset(T target) {
    target.mBtnSelectCity = null;
    target.mInputView = null;
  }
}
