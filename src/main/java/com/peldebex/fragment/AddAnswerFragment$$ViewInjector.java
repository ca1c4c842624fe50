/*
 * Binds six views from the fragment's layout to AddAnswerFragment's annotated fields through
 * Butter Knife's Finder, and clears them again. inject looks up each id in source and casts the
 * view to the field's declared type. reset nulls the same six fields so the fragment stops holding
 * views once they go away.
 */
package com.peldebex.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.peldebex.tripple.R;

public class AddAnswerFragment$$ViewInjector<T extends com.peldebex.fragment.AddAnswerFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent from source,
    // so every id listed here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.tv_ask_answer_location_name, "field 'mTvLocationName'");
    target.mTvLocationName = finder.castView(view, R.id.tv_ask_answer_location_name, "field 'mTvLocationName'");
    view = finder.findRequiredView(source, R.id.view_custom_avatar, "field 'mCustomAvatar'");
    target.mCustomAvatar = finder.castView(view, R.id.view_custom_avatar, "field 'mCustomAvatar'");
    view = finder.findRequiredView(source, R.id.tv_question_content, "field 'mTvContent'");
    target.mTvContent = finder.castView(view, R.id.tv_question_content, "field 'mTvContent'");
    view = finder.findRequiredView(source, R.id.tv_question_update_time, "field 'tvUpdateTime'");
    target.tvUpdateTime = finder.castView(view, R.id.tv_question_update_time, "field 'tvUpdateTime'");
    view = finder.findRequiredView(source, R.id.view_activities, "field 'mActivitiesView'");
    target.mActivitiesView = finder.castView(view, R.id.view_activities, "field 'mActivitiesView'");
    view = finder.findRequiredView(source, R.id.input_view, "field 'mInputView'");
    target.mInputView = finder.castView(view, R.id.input_view, "field 'mInputView'");
  }

  @Override public void reset(T target) {
    // Must null exactly the fields inject assigns; a field added to one method needs the matching
    // line in the other.
    target.mTvLocationName = null;
    target.mCustomAvatar = null;
    target.mTvContent = null;
    target.tvUpdateTime = null;
    target.mActivitiesView = null;
    target.mInputView = null;
  }
}
