/*
 * Turns a list of chat channels into RecyclerView rows. onCreateViewHolder inflates the channel
 * row, and the holder reports row taps to the shared click listener. onBindViewHolder first lets
 * the holder fill the name, last message, time and unread badge, then picks the avatar itself. It
 * uses the channel image if there is one. Otherwise a one-to-one channel shows the profile image
 * of whichever of its first two users is not the signed-in user, and other channels get an empty
 * URL. Item IDs come from the hash of each channel's id.
 */
package com.peldebex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peldebex.helper.Utils;
import com.peldebex.model.Channel;
import com.peldebex.model.ChatMessage;
import com.peldebex.model.UserProfileShort;
import com.peldebex.tripple.MyVolleySingleton;
import com.peldebex.tripple.R;
import com.peldebex.tripple.TrippleApplication;
import com.peldebex.view.CustomTextView;
import com.peldebex.view.RoundedNetworkImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {
	private Context mContext;
	private com.peldebex.adapter.OnItemClickListener mItemClickListener;
	/**
	 * Holds the list passed to the constructor as is, so rows read that same list object.
	 */
	private List<Channel> mModels;

	public ChannelAdapter(Context context, com.peldebex.adapter.OnItemClickListener onItemClickListener, ArrayList<Channel> channels) {
		mContext = context;
		mItemClickListener = onItemClickListener;
		mModels = channels;
		// RecyclerView can then follow each row by the ID from getItemId across data-set changes.
		setHasStableIds(true);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId().hashCode();
	}

	@Override
	public ChannelViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return new ChannelViewHolder(
				LayoutInflater.from(viewGroup.getContext()).inflate(ChannelViewHolder.getLayoutId(), viewGroup, false),
				mItemClickListener);
	}

	@Override
	public void onBindViewHolder(ChannelViewHolder viewHolder, int i) {
		Channel model = getItem(i);
		// Runs first because onBind sets the default and error drawables before any URL is applied
		// below.
		viewHolder.onBind(getItem(i));
		if (!TextUtils.isEmpty(model.getImage())) {
			viewHolder.getCustomAvatar().setImageUrl(model.getImage(), MyVolleySingleton.getInstance(mContext).getImageLoader());
		} else {
			if (model.isOneToOne()) {
				if (model.getUsers() != null) {
					UserProfileShort user1 = model.getUsers().get(0);
					// The current user is matched by id: for users [me, Ann] the avatar is Ann's
					// from index 1, and for [Ann, me] it is Ann's from index 0.
					if (user1.getId().compareTo(TrippleApplication.getUserProfile().getId()) == 0) {
						viewHolder.getCustomAvatar().setImageUrl(model.getUsers().get(1).getProfileImage(),
								MyVolleySingleton.getInstance(mContext).getImageLoader());
					} else {
						viewHolder.getCustomAvatar().setImageUrl(user1.getProfileImage(),
								MyVolleySingleton.getInstance(mContext).getImageLoader());
					}
				}
			} else {
				// An empty URL replaces any image the recycled row was still showing from another
				// channel.
				viewHolder.getCustomAvatar().setImageUrl("", MyVolleySingleton.getInstance(mContext).getImageLoader());
			}
		}
	}

	private Channel getItem(int position) {
		// A null list yields a null item, but getItemCount then reports zero, so rows are never
		// bound from it.
		return mModels == null ? null : mModels.get(position);
	}

	@Override
	public int getItemCount() {
		return mModels == null ? 0 : mModels.size();
	}

	/**
	 * Caches the row's views and the channel last bound, so a tap can report which channel the row
	 * shows.
	 */
	public static class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private Channel model;
		private com.peldebex.adapter.OnItemClickListener onItemClickListener;
		private CustomTextView tvLastUpdatedTime;
		private CustomTextView tvDestination;
		private CustomTextView tvLastMessage;
		private CustomTextView tvLastSpoke;
		private CustomTextView tvUnreadMessages;
		private RoundedNetworkImageView customAvatar;

		public ChannelViewHolder(View itemView, com.peldebex.adapter.OnItemClickListener onItemClickListener) {
			super(itemView);
			this.onItemClickListener = onItemClickListener;
			initView();
			itemView.setOnClickListener(this);
		}

		public static final int getLayoutId() {
			return R.layout.layout_channel;
		}

		private void initView() {
			customAvatar = (RoundedNetworkImageView) itemView.findViewById(R.id.riv_channel_avatar);
			tvLastUpdatedTime = (CustomTextView) itemView.findViewById(R.id.tv_channel_last_message_time);
			tvDestination = (CustomTextView) itemView.findViewById(R.id.tv_channel_destination);
			tvLastMessage = (CustomTextView) itemView.findViewById(R.id.tv_channel_last_message);
			tvLastSpoke = (CustomTextView) itemView.findViewById(R.id.tv_channel_last_spoke);
			tvUnreadMessages = (CustomTextView) itemView.findViewById(R.id.tv_channel_unread_messages);
		}

		public void onBind(Channel model) {
			String lastSpokeUser;
			int historySize;

			// Stored so that onClick reports the channel this row currently shows.
			this.model = model;
			customAvatar.setDefaultImageResId(R.drawable.chat_avatar_default);
			customAvatar.setErrorImageResId(R.drawable.chat_avatar_default);
			tvDestination.setText(model.getName());

			ArrayList<ChatMessage> history = model.getHistory();
			if (history != null && history.size() > 0) {
				historySize = history.size();
				if (model.isOneToOne()) {
					tvLastSpoke.setVisibility(View.GONE);
				} else {
					// The newest message is the last in history, and in group channels its sender
					// is looked up by senderId and shown with a trailing colon.
					lastSpokeUser = model.getLastUserSpoke(history.get(historySize - 1).getSenderId()) + ":";
					tvLastSpoke.setVisibility(View.VISIBLE);
					tvLastSpoke.setText(lastSpokeUser);
				}
				tvLastMessage.setText(history.get(historySize - 1).getContent());
				tvLastUpdatedTime.setText(Utils.getTimeAgo(
						history.get(historySize - 1).getTimeSentInMillis()));
			} else {
				tvLastMessage.setText("");
				tvLastUpdatedTime.setText("");
				if (model.isOneToOne()) {
					tvLastSpoke.setVisibility(View.GONE);
				} else {
					// With no history, group channels list their members instead, e.g. users Ann
					// and Bo give "@Bo, @Ann". A missing or empty user list leaves the text empty.
					String usersString = "";
					// Copying before the shuffle leaves the channel's own user list, which the
					// avatar logic indexes, in its order; the shuffle makes the order change from
					// one bind to the next.
					ArrayList<UserProfileShort> users = new ArrayList<>();
					if (model.getUsers() != null) users.addAll(model.getUsers());
					Collections.shuffle(users);
					for (UserProfileShort user : users) {
						usersString = usersString + "@" + user.getFirstName() + ", ";
					}
					// Drops the ", " left after the last name; Math.max keeps the end index from
					// going below zero.
					usersString = usersString.substring(0, Math.max(0, usersString.length() - 2));
					tvLastSpoke.setVisibility(View.VISIBLE);
					tvLastSpoke.setText(usersString);
				}

			}

			// A count of zero hides the badge, and any other count is shown as its number.
			if (model.getNumberOfNewMessage() == 0) {
				tvUnreadMessages.setVisibility(View.GONE);
			} else {
				tvUnreadMessages.setVisibility(View.VISIBLE);
				tvUnreadMessages.setText(String.valueOf(model.getNumberOfNewMessage()));
			}
		}

		public RoundedNetworkImageView getCustomAvatar() {
			return customAvatar;
		}

		@Override
		public void onClick(View v) {
			// Passes the tapped view, the bound channel and the holder's current position to the
			// listener.
			onItemClickListener.onItemClick(v, model, getPosition());
		}
	}
}
