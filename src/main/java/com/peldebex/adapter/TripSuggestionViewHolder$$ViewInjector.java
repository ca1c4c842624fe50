/*
 * Binds the nine views of a suggestion row by id into TripSuggestionViewHolder's fields and
 * releases them on reset. Each lookup is required, so a layout lacking any of these ids fails when
 * the holder is injected, with the error naming the field. Reset nulls the same nine fields that
 * inject sets.
 */
package com.peldebex.adapter;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.peldebex.tripple.R;
import com.peldebex.view.ActivitiesView;
import com.peldebex.view.CustomAvatar;
import com.peldebex.view.CustomTextView;

public class TripSuggestionViewHolder$$ViewInjector<T extends com.peldebex.adapter.TripSuggestionViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_suggestion_avatar, "field 'customAvatar'");
    target.customAvatar = finder.castView(view, R.id.view_suggestion_avatar, "field 'customAvatar'");
    view = finder.findRequiredView(source, R.id.tv_suggestion_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tv_suggestion_content, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.view_suggestion_activity, "field 'viewActivities'");
    target.viewActivities = finder.castView(view, R.id.view_suggestion_activity, "field 'viewActivities'");
    view = finder.findRequiredView(source, R.id.tv_suggestion_update_time, "field 'tvUpdateTime'");
    target.tvUpdateTime = finder.castView(view, R.id.tv_suggestion_update_time, "field 'tvUpdateTime'");
    view = finder.findRequiredView(source, R.id.tv_suggestion_like, "field 'tvLike'");
    target.tvLike = finder.castView(view, R.id.tv_suggestion_like, "field 'tvLike'");
    // The chevron, like the grey cover below, is declared as a plain View field, so it is assigned
    // directly with no cast.
    view = finder.findRequiredView(source, R.id.iv_right_cheveron, "field 'ivRightCheveron'");
    target.ivRightCheveron = view;
    view = finder.findRequiredView(source, R.id.btn_suggestion_delete, "field 'btnDelete'");
    target.btnDelete = finder.castView(view, R.id.btn_suggestion_delete, "field 'btnDelete'");
    view = finder.findRequiredView(source, R.id.btn_suggestion_report, "field 'btnReport'");
    target.btnReport = finder.castView(view, R.id.btn_suggestion_report, "field 'btnReport'");
    view = finder.findRequiredView(source, R.id.v_item_bg_grey_blur, "field 'viewCover'");
    target.viewCover = view;
  }

  /**
   * Clears every reference set in inject, so the holder stops holding the row's old views.
   */
  @Override public void reset(T target) {
    target.customAvatar = null;
    target.tvContent = null;
    target.viewActivities = null;
    target.tvUpdateTime = null;
    target.tvLike = null;
    target.ivRightCheveron = null;
    target.btnDelete = null;
    target.btnReport = null;
    target.viewCover = null;
  }
}
