/*
 * Butter Knife binder for DialogConfirmationActivity. inject finds the content text, positive
 * option, negative option and top area by id, casts the first three to their field types and
 * assigns all four; reset nulls every field so the activity keeps no view references.
 */
package com.peldebex.tripple;

import android.view.View;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class DialogConfirmationActivity$$ViewInjector<T extends DialogConfirmationActivity> implements ButterKnife.Injector<T> {
  /**
   * Binds four views. findRequiredView fails if any id is missing.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // source is the object whose views are searched, so this must run after the activity's layout
    // is set.
    view = finder.findRequiredView(source, R.id.tv_trip_creation_dialog_content, "field 'mContent'");
    target.mContent = finder.castView(view, R.id.tv_trip_creation_dialog_content, "field 'mContent'");
    view = finder.findRequiredView(source, R.id.tv_trip_creation_dialog_positive, "field 'mPositiveOption'");
    target.mPositiveOption = finder.castView(view, R.id.tv_trip_creation_dialog_positive, "field 'mPositiveOption'");
    view = finder.findRequiredView(source, R.id.tv_trip_creation_dialog_negative, "field 'mNegativeOption'");
    target.mNegativeOption = finder.castView(view, R.id.tv_trip_creation_dialog_negative, "field 'mNegativeOption'");
    view = finder.findRequiredView(source, R.id.view_top, "field 'mTop'");
    // mTop is declared as a plain View, so the found view is assigned without a cast.
    target.mTop = view;
  }

  @Override public void reset(T target) {
    target.mContent = null;
    target.mPositiveOption = null;
    target.mNegativeOption = null;
    target.mTop = null;
  }
}
