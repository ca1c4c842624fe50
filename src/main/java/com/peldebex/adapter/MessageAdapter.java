/*
 * Backs a chat RecyclerView with one flat list, mData, that mixes participant rows and message
 * rows. In a group chat the participants come first, each shown as a "has joined" line, followed
 * by the messages; in a one-to-one chat only messages are listed. getItemViewType tells the two
 * apart by item class, onCreateViewHolder picks the matching layout, and onBindViewHolder hands
 * each message its predecessor so MessageViewHolder can hide a repeated sender name or time.
 * setModelsAndNotify and addAnMessage change mData and refresh the whole list.
 */
package com.peldebex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.peldebex.helper.Utils;
import com.peldebex.model.ChatMessage;
import com.peldebex.model.UserProfileShort;
import com.peldebex.tripple.MyVolleySingleton;
import com.peldebex.tripple.R;
import com.peldebex.tripple.TrippleApplication;
import com.peldebex.view.CustomTextView;
import com.peldebex.view.RoundedNetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * View type codes returned by getItemViewType and read back by onCreateViewHolder.
	 */
	private static final int TYPE_USER = 1;
	private static final int TYPE_MESSAGE = 2;
	private List<ChatMessage> mMessages;
	/**
	 * Rows in display order; participants occupy the first mParticipants.size() slots only when
	 * the chat is not one-to-one.
	 */
	ArrayList<Object> mData;
	private ArrayList<UserProfileShort> mParticipants;
	private boolean mIsOneToOneChat;

	public MessageAdapter(ArrayList<UserProfileShort> participants, ArrayList<ChatMessage> messages, boolean isOneToOneChat) {
		super();
		mMessages = messages;
		mParticipants = participants;
		mData = new ArrayList<Object>();
		mIsOneToOneChat = isOneToOneChat;
		
		// Participants are listed ahead of messages here, which onBindViewHolder relies on to find
		// the first message.
		if(!mIsOneToOneChat)
			mData.addAll(participants);
		
		if(messages != null)
			mData.addAll(messages);
		// Stable ids come from getItemId, keyed by item rather than position.
		setHasStableIds(true);
	}

	public void setModelsAndNotify(List<ChatMessage> messages) {
		this.mMessages = messages;
		// Rebuilt from scratch so the participant prefix is kept in front of the new messages.
		mData.clear();
		if(!mIsOneToOneChat)
			mData.addAll(mParticipants);
		if(messages != null)
			mData.addAll(messages);

		notifyDataSetChanged();
	}
	
	/**
	 * Appends a message to the end of the chat list
	 * @param message
	 */
	public void addAnMessage(ChatMessage message) {
		
		// Appended after every existing row and followed by a full refresh, so every visible row
		// is rebound.
		mData.add(message);
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// Any type other than TYPE_MESSAGE gets the participant layout.
		if(i == TYPE_MESSAGE){			
			return new MessageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.layout_chat_message_item, viewGroup, false));
		} else {
			return new ParticipantViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.layout_chat_participant_item, viewGroup, false));
		}
		
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		ChatMessage messageBefore;
		if(mIsOneToOneChat){
			// In a one-to-one chat every row is a message, so row 0 has no predecessor and any
			// other row compares with the row above it.
			if(i == 0) {				
				messageBefore = null;
			} else {
				messageBefore = (ChatMessage) getItem(i - 1);
			}
			((MessageViewHolder) viewHolder).onBind((ChatMessage) getItem(i), mParticipants, messageBefore);
		} else {
			if(getItemViewType(i) == TYPE_USER) {
				((ParticipantViewHolder) viewHolder).onBind((UserProfileShort) getItem(i));
			} else {
				// In a group chat messages start right after the participants: with 3
				// participants, row 3 has no predecessor and row 4 compares with row 3.
				if(i == mParticipants.size()) {	
					messageBefore = null;
				} else {
					messageBefore = (ChatMessage) getItem(i - 1);
				}

				((MessageViewHolder) viewHolder).onBind((ChatMessage) getItem(i), mParticipants, messageBefore);
			}
		}
	}


	private Object getItem(int position) {
		return position > mData.size() ? null : mData.get(position);
	}

	@Override
	public int getItemCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public int getItemViewType(int position) {		

		// A one-to-one chat always yields TYPE_MESSAGE; in a group chat anything that is not a
		// ChatMessage is treated as a participant.
		return !mIsOneToOneChat && !(getItem(position) instanceof ChatMessage) ? TYPE_USER : TYPE_MESSAGE;	
	}

	@Override
	public long getItemId(int position) {
		// Messages are keyed by send time in milliseconds and participants by the hash code of
		// their id.
		return getItem(position) instanceof ChatMessage ? ((ChatMessage) getItem(position)).getTimeSentInMillis() : ((UserProfileShort) getItem(position)).getId().hashCode();
	}

	public static class ParticipantViewHolder extends RecyclerView.ViewHolder{
		protected CustomTextView tvParticipantName;
		public ParticipantViewHolder(View itemView) {
			super(itemView);
			initView();
		}

		private void initView() {
			tvParticipantName = (CustomTextView) itemView.findViewById(R.id.tv_chat_participant);			
		}
		public void onBind(UserProfileShort user) {
			// The current user's own join line is hidden, leaving only other participants' joins
			// visible.
			if(!TrippleApplication.getUserProfile().isSame(user)){
				tvParticipantName.setVisibility(View.VISIBLE);
				tvParticipantName.setText(tvParticipantName.getContext().getResources().getString(R.string.has_joined_this_chat, user.getFirstName()));
			} else {
				tvParticipantName.setVisibility(View.GONE);
			}
		}

	}

	public static class MessageViewHolder extends RecyclerView.ViewHolder{
		protected RoundedNetworkImageView rivSenderMe, rivSenderFriend;
		protected CustomTextView tvMessageTime, tvSenderName, tvMessageContent;
		protected LinearLayout layoutContentWithBG, layoutContentSender;
		public MessageViewHolder(View itemView) {
			super(itemView);

			initView();
		}

		private void initView() {
			tvSenderName = (CustomTextView) itemView.findViewById(R.id.tv_sender_name);
			tvMessageContent = (CustomTextView) itemView.findViewById(R.id.tv_message_content);
			tvMessageTime = (CustomTextView) itemView.findViewById(R.id.tv_message_time);
			layoutContentSender = (LinearLayout) itemView.findViewById(R.id.layout_content_sender);
			layoutContentWithBG = (LinearLayout) itemView.findViewById(R.id.layout_message_content_background);

			rivSenderFriend = (RoundedNetworkImageView) itemView.findViewById(R.id.riv_message_sender_friend);
			rivSenderMe = (RoundedNetworkImageView) itemView.findViewById(R.id.riv_message_sender_me);
		}

		public void onBind(ChatMessage message, ArrayList<UserProfileShort> participants, ChatMessage messageBefore) {
			if(message != null) {
				rivSenderMe.setVisibility(View.GONE);
				// Alignment runs first because it sets avatar and name visibility that the steps
				// below may override.
				setAlignment(message.isMine());
				if(message.isMine()){
					rivSenderMe.setDefaultImageResId(R.drawable.chat_avatar_default);
					rivSenderMe.setErrorImageResId(R.drawable.chat_avatar_default);
					rivSenderMe.setImageUrl(TrippleApplication.getUserProfile().getProfileImage(), MyVolleySingleton.getInstance(rivSenderMe.getContext()).getImageLoader());
				}
				// The time is shown by default; the predecessor checks below may hide it.
				tvMessageTime.setText(Utils.getTimeAgo(message.getTimeSentInMillis()));
				tvMessageTime.setVisibility(View.VISIBLE);
				tvMessageContent.setText(message.getContent());

				// Finds the sender by id; if none matches, avatar, name and time keep the state
				// set above.
				for(UserProfileShort participant : participants) {

					if(participant.getId().compareTo(message.getSenderId()) == 0) {
						rivSenderFriend.setDefaultImageResId(R.drawable.chat_avatar_default);
						rivSenderFriend.setErrorImageResId(R.drawable.chat_avatar_default);
						// The friend avatar is loaded even for own messages, but setAlignment has
						// already hidden it for those.
						rivSenderFriend.setImageUrl(participant.getProfileImage(), MyVolleySingleton.getInstance(rivSenderFriend.getContext()).getImageLoader());
						// With no predecessor, the time and, on others' messages, the name are shown.
						if(messageBefore == null) {
							tvSenderName.setVisibility(message.isMine() ? View.GONE : View.VISIBLE);
							tvSenderName.setText(participant.getFullName());
							tvMessageTime.setVisibility(View.VISIBLE);
							tvMessageTime.setText(Utils.getTimeAgo(message.getTimeSentInMillis()));
							break;
						}

						// The name is shown only on others' messages whose sender differs from
						// the previous message's sender.
						if(messageBefore.getSenderId().compareTo(message.getSenderId()) != 0) {
							tvSenderName.setVisibility(message.isMine() ? View.GONE : View.VISIBLE);
							tvSenderName.setText(participant.getFullName());
						} else {
							tvSenderName.setVisibility(View.GONE);
						}

						// The time is hidden when it renders the same time-ago text as the
						// previous message's, so a run of messages within one such span shows it
						// once.
						if(Utils.getTimeAgo(message.getTimeSentInMillis()).compareTo(Utils.getTimeAgo(messageBefore.getTimeSentInMillis())) != 0){
							tvMessageTime.setVisibility(View.VISIBLE);
							tvMessageTime.setText(Utils.getTimeAgo(message.getTimeSentInMillis()));
						} else {
							tvMessageTime.setVisibility(View.GONE);
						}

						break;
					}
				}
			}
		}

		/**
		 * Own messages get the outgoing background and right gravity with the user's avatar;
		 * others get the incoming background, left gravity, friend avatar and sender name.
		 */
		private void setAlignment(boolean isMe) {
			if(isMe){
				rivSenderFriend.setVisibility(View.GONE);
				rivSenderMe.setVisibility(View.VISIBLE);
				tvSenderName.setVisibility(View.GONE);

				layoutContentWithBG.setBackgroundResource(R.drawable.out_message_bg);
				// The cast requires these layouts to sit inside a LinearLayout, whose gravity
				// param places the bubble and sender row.
				LayoutParams lp = (LayoutParams) layoutContentWithBG.getLayoutParams();
				lp.gravity = Gravity.RIGHT;
				layoutContentWithBG.setLayoutParams(lp);				

				lp = (LayoutParams) layoutContentSender.getLayoutParams();
				lp.gravity = Gravity.RIGHT;
				layoutContentSender.setLayoutParams(lp);
			} else {
				rivSenderFriend.setVisibility(View.VISIBLE);
				rivSenderMe.setVisibility(View.GONE);
				tvSenderName.setVisibility(View.VISIBLE);
				layoutContentWithBG.setBackgroundResource(R.drawable.in_message_bg);
				LayoutParams lp = (LayoutParams) layoutContentWithBG.getLayoutParams();
				lp.gravity = Gravity.LEFT;
				layoutContentWithBG.setLayoutParams(lp);				

				lp = (LayoutParams) layoutContentSender.getLayoutParams();
				lp.gravity = Gravity.LEFT;
				layoutContentSender.setLayoutParams(lp);
			}
		}
	}

}
