/*
 * Chat screen for one channel. It reads the channel id, titles, participants and earlier messages
 * from the intent, and picks the one-to-one or group adapter by finding the channel in
 * MainActivity's list. Typed text is published through Pubnub, and after each successful publish
 * the server is sent the channel's last message. Incoming messages come in through addAnMessage,
 * and the activity hands itself to the application object while resumed. In onCreate, views must
 * be injected before initView uses them, and initView sets mChannelId before initData looks the
 * channel up.
 */
package com.peldebex.tripple;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;
import com.peldebex.adapter.MessageAdapter;
import com.peldebex.adapter.OnItemClickListener;
import com.peldebex.fragment.ChatSettingsFragment;
import com.peldebex.fragment.MingleFragment;
import com.peldebex.helper.UiHelper;
import com.peldebex.model.Channel;
import com.peldebex.model.ChatMessage;
import com.peldebex.model.UserProfileShort;
import com.peldebex.request.UpdateLastChatInfoRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ChatActivity extends BaseActivity implements OnItemClickListener {
	/**
	 * Intent extra keys; CHAT_CHANNEL_ID_KEY is also used as the parameter key when the settings
	 * screen is opened.
	 */
	public static final String CHAT_CHANNEL_ID_KEY = "channelId";
	public static final String CHAT_ROOM_NAME = "room_name";
	public static final String CHAT_SUB_TITLE = "room_sub_title";
	public static final String CHAT_PARTICIPANT = "participant";
	public static final String CHAT_MESSAGES = "messages";

	@InjectView(R.id.btn_chat_send)
	protected Button mBtnSend;

	@InjectView(R.id.et_chat_input)
	protected EditText mEtTypedMessage;

	@InjectView(R.id.rv_message_list)
	protected RecyclerView mChatList;

	/**
	 * Taken from the intent in initView; used to publish, to find the Channel, in the last-message
	 * request and in isCurrentOpenedChannel.
	 */
	private String mChannelId;
	private MessageAdapter mMessageAdapter;
	private ArrayList<UserProfileShort> mParticipants;
	/**
	 * Replaced by the intent's list when one is present, otherwise an empty list; the same list is
	 * passed to the adapter.
	 */
	private ArrayList<ChatMessage> mMessages;
	private Pubnub mPubnub;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_chat);
		ButterKnife.inject(this);

		// Pubnub client shared through the application object.
		mPubnub = TrippleApplication.getInstance().getPubnub();
		initView();
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume, which passes this activity to the application object.
		TrippleApplication.getInstance().onChatActivityPaused();
	}

	@Override
	protected void onResume() {
		super.onResume();
		TrippleApplication.getInstance().onChatActivityResumed(this);
	}

	/**
	 * Initialize the Views
	 */
	private void initView() {
		mChannelId = getIntent().getStringExtra(CHAT_CHANNEL_ID_KEY);
		String title = getIntent().getStringExtra(CHAT_ROOM_NAME);
		String subTitle = getIntent().getStringExtra(CHAT_SUB_TITLE);
		
		// A missing or empty subtitle gives a single-line title.
		if (TextUtils.isEmpty(subTitle)) {
			initCustomActionBar().setTitle(title);
		} else {
			initCustomActionBar().setTitleWithSub(title, subTitle);
		}
		// Both icons are routed to this activity's onClick: left goes back, right opens chat
		// settings.
		getCustomActionBar().setImageActionLeft(R.drawable.ico_arrow_left_black_selector, ChatActivity.this). //
		setImageActionRight(R.drawable.drw_profile_settings, ChatActivity.this);

		mBtnSend.setOnClickListener(this);

		mEtTypedMessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The send button is enabled only while the input holds at least one character.
				if (s.toString ().length () > 0) {
					mBtnSend.setEnabled(true);
				} else {
					mBtnSend.setEnabled(false);
				}
			}
		});

		// linear layout manager
		LinearLayoutManager llMng = new LinearLayoutManager(this);
		// Starts at the top; initData switches to stacking from the end once there is history, so
		// the newest messages are visible.
		llMng.setStackFromEnd(false); // chat list messages in a default row in the first screen
		mChatList.setLayoutManager(llMng);
	}

	private void initData() {
		mParticipants = new ArrayList<UserProfileShort>();
		mMessages = new ArrayList<ChatMessage>();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mParticipants = bundle.getParcelableArrayList(CHAT_PARTICIPANT);
			// Messages are replaced only when the extra exists, so the empty list stays otherwise.
			if (bundle.getParcelableArrayList(CHAT_MESSAGES) != null) {
				mMessages = bundle.getParcelableArrayList(CHAT_MESSAGES);
			}
		}

		// Look up the channel to choose between the one-to-one and group layout
		MainActivity mainActivity =  TrippleApplication.getInstance().getMainAct();
		// Without a MainActivity no adapter is attached to the list.
		if (mainActivity != null) {
			Channel tmp = new Channel(mChannelId);
			ArrayList<Channel> channelLst = mainActivity.getChannelList();
			// indexOf matches the list entry by Channel.equals against a Channel built from the id
			// alone.
			Channel channel = channelLst.get(channelLst.indexOf(tmp));
			// The third adapter argument is the one-to-one flag.
			if (channel.isOneToOne()) {
				mMessageAdapter = new MessageAdapter(mParticipants, mMessages, true);
			} else {
				mMessageAdapter = new MessageAdapter(mParticipants, mMessages, false);
			}
			if (mMessages.size() > 0) {
				((LinearLayoutManager) mChatList.getLayoutManager()).setStackFromEnd(true);
			}
			mChatList.setAdapter(mMessageAdapter);
		}
	}

	/**
	 * After a successful publish, the server is told the channel's last message: the text sent,
	 * since the echoed message may already have cleared the input field.
	 */
	private com.pubnub.api.Callback newPublishMessageCallback(final String sentText) {
		return new com.pubnub.api.Callback() {
			@Override
			public void successCallback(String channel, Object response) {
				Log.i("SuccessCallback", "Callback");

				// Queued only when addToRequestQueue's online check passes; success and failure
				// are only logged.
				MyVolleySingleton.addToRequestQueue(ChatActivity.this.getActivity(), new UpdateLastChatInfoRequest(ChatActivity.this.getActivity(), new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.i("Update Last Message", "Failed");
							}
						}, new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								Log.i("Update Last Message", "Successfully");
							}
						}, sentText, mChannelId));
			};

			@Override
			public void errorCallback(String channel, PubnubError error) {
				// A failed publish is only logged; the typed text stays in the input, since it is
				// cleared only when the user's own message comes back through addAnMessage.
				super.errorCallback(channel, error);
				Log.i("errorCallback", "Callback");
			};
		};
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_left_actionbar:
				// The keyboard is hidden before leaving so it does not stay open over the previous
				// screen.
				UiHelper.hideKeyboard(this, v);
				onBackPressed();
				break;
			case R.id.iv_right_actionbar: {
				// launch the chat settings view for this channel
				HashMap<String, String> params = new HashMap<String, String>();
				params.put(CHAT_CHANNEL_ID_KEY, mChannelId);
				// Request code 1 is the one onActivityResult checks.
				UiHelper.startFragmentActivityRightIn(ChatActivity.this, ChatSettingsFragment.class, 1, null,
						params);
				break;
			}
			case R.id.btn_chat_send: {
				// Checked again here, so pressing the button never publishes an empty message.
				if (mEtTypedMessage.getText().length() > 0) {
					String text = mEtTypedMessage.getText().toString();
					// A message is built from the current user's id and the text; when toJsonObj
					// gives null, a toast is shown and nothing is sent.
					JSONObject messageObj = ChatMessage.newInstance(TrippleApplication.getUserProfile().getId(),
							text).toJsonObj();
					if (messageObj != null) {
						mPubnub.publish(mChannelId, messageObj, true, newPublishMessageCallback(text));
					} else {
						UiHelper.makeLongToast(ChatActivity.this,
								"Error! Failed to create a message");
					}
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// check the result
		switch (requestCode) {
			case 1:
				switch (resultCode) {
					// Deleting the conversation or leaving the group passes the code on to this
					// activity's caller and closes the chat.
					case MingleFragment.DELETE_CONVERSATION_RESULT_CODE:
					case MingleFragment.LEAVE_GROUP_RESULT_CODE:
						setResult(resultCode);
						finish();
						break;
					case MingleFragment.CHAT_INFO_UPDATED_RESULT_CODE:
						// Chat info changes pass the code and data up but keep the chat open.
						setResult(resultCode, data);
		
					default:
						break;
				}
			default:
				break;
		}
	}

	/**
	 * May be called off the UI thread, so all view changes are posted with runOnUiThread. Messages
	 * from senders who are not participants are dropped, as are all while there is no adapter.
	 */
	public void addAnMessage(final ChatMessage message) {
		// Check participants of this Chat Channel first
		if (mMessageAdapter != null && isInLstParticipants(message.getSenderId())) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The user's own message coming back clears the input, so a sent text stays
					// visible until its publish has round-tripped.
					if (message.getSenderId().compareTo(TrippleApplication.getUserProfile().getId()) == 0) {
						mEtTypedMessage.setText("");
					}
					mMessageAdapter.addAnMessage(message);
					// Scrolls to the last item; with 5 messages that is position 4.
					mChatList.scrollToPosition(mMessageAdapter.getItemCount() - 1);
				}
			});
		}
	}

	private boolean isInLstParticipants(String senderId) {
		for (UserProfileShort participant : mParticipants) {
			// compareTo equal to 0 means the ids are exactly equal strings.
			if (participant.getId().compareTo(senderId) == 0) {
				return true;
			}
		}
		return false;
	}

	public boolean isCurrentOpenedChannel(String channelId) {
		// True when channelId equals the open channel's id.
		return (mChannelId.compareTo(channelId) == 0) ? true : false;
	}

	@Override
	public void onItemClick(View view, Object data, int position) {
	}
}
