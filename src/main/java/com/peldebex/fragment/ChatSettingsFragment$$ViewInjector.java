/*
 * Binds the seven view fields of the chat settings screen to views found in source, and later
 * clears them. For each field, inject first asks the Finder for the view by id, which fails if the
 * id is absent. It then casts the view to the field's declared type. The quoted text names the
 * field in either failure message. Each step only reads source and writes one field, so the steps
 * do not depend on each other's order. reset sets the same seven fields to null so the fragment
 * does not keep references to released views.
 */
package com.peldebex.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import butterknife.ButterKnife;

import com.peldebex.tripple.R;
import com.peldebex.view.CustomTextView;
import com.peldebex.view.RoundedNetworkImageView;

public class ChatSettingsFragment$$ViewInjector<T extends ChatSettingsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.riv_chat_avatar, "field 'mChatAvatar'");
    target.mChatAvatar = finder.castView(view, R.id.riv_chat_avatar, "field 'mChatAvatar'");
    view = finder.findRequiredView(source, R.id.tv_chat_change_avatar, "field 'mTvChangeAvatar'");
    target.mTvChangeAvatar = finder.castView(view, R.id.tv_chat_change_avatar, "field 'mTvChangeAvatar'");
    view = finder.findRequiredView(source, R.id.tv_chat_numb_of_member, "field 'mTvNumbOfMember'");
    target.mTvNumbOfMember = finder.castView(view, R.id.tv_chat_numb_of_member, "field 'mTvNumbOfMember'");
    view = finder.findRequiredView(source, R.id.tv_chat_name, "field 'mTvChatName'");
    target.mTvChatName = finder.castView(view, R.id.tv_chat_name, "field 'mTvChatName'");
    // The one leave-or-delete view feeds mTvChatLeave; the fragment picks its text later from the
    // channel type.
    view = finder.findRequiredView(source, R.id.tv_chat_leave_delete, "field 'mTvChatLeave'");
    target.mTvChatLeave = finder.castView(view, R.id.tv_chat_leave_delete, "field 'mTvChatLeave'");
    view = finder.findRequiredView(source, R.id.layout_members, "field 'mLayoutMembers'");
    target.mLayoutMembers = finder.castView(view, R.id.layout_members, "field 'mLayoutMembers'");
    // The fragment later compares this switch's checked state with the channel's stored mute flag
    // to decide whether a save is needed.
    view = finder.findRequiredView(source, R.id.sw_chat_mute, "field 'mSwMute'");
    target.mSwMute = finder.castView(view, R.id.sw_chat_mute, "field 'mSwMute'");
  }

  @Override public void reset(T target) {
    target.mChatAvatar = null;
    target.mTvChangeAvatar = null;
    target.mTvNumbOfMember = null;
    target.mTvChatName = null;
    target.mTvChatLeave = null;
    target.mLayoutMembers = null;
    target.mSwMute = null;
  }
}
