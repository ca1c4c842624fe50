/*
 * Binds the three views of a friend row: inject finds each required view by id in the source and
 * casts it to the field's type (name text, rounded avatar, chat icon), and reset sets all three
 * fields back to null. Each lookup passes a string naming the field it fills.
 */
package com.peldebex.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.peldebex.tripple.R;
import com.peldebex.view.RoundedNetworkImageView;

public class FriendsAdapter$FriendViewHolder$$ViewInjector<T extends FriendsAdapter.FriendViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_friend_item_name, "field 'tvFriendName'");
    target.tvFriendName = finder.castView(view, R.id.tv_friend_item_name, "field 'tvFriendName'");
    view = finder.findRequiredView(source, R.id.riv_friend_item_avatar, "field 'rivFriendAvatar'");
    target.rivFriendAvatar = finder.castView(view, R.id.riv_friend_item_avatar, "field 'rivFriendAvatar'");
    view = finder.findRequiredView(source, R.id.iv_chat_one, "field 'ivChatOne'");
    target.ivChatOne = finder.castView(view, R.id.iv_chat_one, "field 'ivChatOne'");
  }

  @Override public void reset(T target) {
    target.tvFriendName = null;
    target.rivFriendAvatar = null;
    target.ivChatOne = null;
  }
}
