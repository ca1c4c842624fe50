/*
 * Shows one trip suggestion as a list row: author avatar, text, update time, like count with a
 * heart icon, selected activities, and delete and report buttons. newInstance inflates the row
 * layout and builds the holder, passing the click listener to the base class. initView then
 * registers the holder itself for clicks from the avatar, like label, both buttons and the cover
 * view, and onBind fills the views from a suggestion.
 */
package com.peldebex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.InjectView;

import com.peldebex.model.TripSuggestion;
import com.peldebex.tripple.R;
import com.peldebex.view.ActivitiesView;
import com.peldebex.view.CustomAvatar;
import com.peldebex.view.CustomTextView;

public class TripSuggestionViewHolder extends BaseRecyclerViewHolder<TripSuggestion> {

  @InjectView(R.id.view_suggestion_avatar) protected CustomAvatar customAvatar;
  @InjectView(R.id.tv_suggestion_content) protected CustomTextView tvContent;
  @InjectView(R.id.view_suggestion_activity) protected ActivitiesView viewActivities;
  @InjectView(R.id.tv_suggestion_update_time) protected CustomTextView tvUpdateTime;
  @InjectView(R.id.tv_suggestion_like) protected CustomTextView tvLike;
  @InjectView(R.id.iv_right_cheveron) protected View ivRightCheveron;
  @InjectView(R.id.btn_suggestion_delete) protected Button btnDelete;
  @InjectView(R.id.btn_suggestion_report) protected Button btnReport;

  @InjectView(R.id.v_item_bg_grey_blur) protected View viewCover;

  private static Context mCtx;

  public static RecyclerView.ViewHolder newInstance(ViewGroup parent, OnItemClickListener onItemClickListener) {
    mCtx = parent.getContext();
    // Inflates with attachToRoot false because the RecyclerView attaches row views itself.
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_suggestion_item, parent, false);
    return new TripSuggestionViewHolder(v, onItemClickListener);
  }

  public TripSuggestionViewHolder(View view, OnItemClickListener onItemClickListener) {
    super(view, onItemClickListener);
  }

  /**
   * This variant also shows or hides the right chevron; the other constructors leave its
   * visibility as the layout sets it.
   */
  public TripSuggestionViewHolder(View view, OnItemClickListener onItemClickListener, boolean isShowIvRightCheveron) {
    super(view, onItemClickListener);
    ivRightCheveron.setVisibility(isShowIvRightCheveron ? View.VISIBLE : View.GONE);
  }

  @Override public void initView() {
    super.initView();
    customAvatar.setOnClickListener(this);
    tvLike.setOnClickListener(this);
    btnDelete.setOnClickListener(this);
    btnReport.setOnClickListener(this);
    viewCover.setOnClickListener(this);
  }

  @Override public void onBind(TripSuggestion model) {
    super.onBind(model);
    // A null model resets the text fields and shows a like count of 0, while avatar visibility and
    // the selected activities stay as the last bind left them.
    if (model == null) {
      customAvatar.clearData();
      tvContent.setText("");
      tvUpdateTime.setText("");
      tvLike.setText("0");
    } else {
      if(model.getUser() == null) {
        customAvatar.setVisibility(View.GONE);
      } else {
        customAvatar.setVisibility(View.VISIBLE);
        customAvatar.updateData(model.getUser());
      }
      tvContent.setText(model.getContent());
      tvUpdateTime.setText(model.getUpdateTime());
      tvLike.setText(model.getLikes() + "");
      // Liked suggestions get the filled heart and others the normal one, placed in the right-hand
      // drawable slot.
      if(model.isLikeState()) {
        tvLike.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_heart_sm , 0);
      } else {
        tvLike.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_heart_sm_normal , 0);
      }
      viewActivities.setSelectedActivities(model.getActivities());
    }
  }

  /**
   * Removes both action buttons from the row, so their click handling is no longer reachable.
   */
  public void hideOptions() {
    btnDelete.setVisibility(View.GONE);
    btnReport.setVisibility(View.GONE);
  }
}
