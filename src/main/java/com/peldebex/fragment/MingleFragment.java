/*
 * Shows the Mingle screen with two tabs. Discover presents the first trip recommendation and lets
 * the user answer it; Chat lists the channels held by the parent MainActivity. initData loads the
 * recommendations and copies the parent's visible channels into mChannels, the same list object
 * the ChannelAdapter renders, so each refresh refills that list in place. An answer that returns a
 * channelId sets a pending id, and the chat-room reload that follows adds the new group channel to
 * the parent. onItemClick only records the tapped channel and tells the parent; startChatActivity
 * opens that recorded channel, and the chat screen's result codes are passed back to the parent.
 */
package com.peldebex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.InjectView;

import com.android.volley.Response;
import com.peldebex.adapter.ChannelAdapter;
import com.peldebex.adapter.OnItemClickListener;
import com.peldebex.helper.MessageDialogHelper;
import com.peldebex.helper.UiHelper;
import com.peldebex.helper.Utils;
import com.peldebex.model.Channel;
import com.peldebex.model.ChatRooms;
import com.peldebex.model.TripRecommendation;
import com.peldebex.model.UserProfileShort;
import com.peldebex.request.GetChatRoomsRequest;
import com.peldebex.request.GetRecommendationsRequest;
import com.peldebex.request.MingleRecommendationRespondRequest;
import com.peldebex.tripple.BaseActivity;
import com.peldebex.tripple.ChatActivity;
import com.peldebex.tripple.MainActivity;
import com.peldebex.tripple.MyVolleySingleton;
import com.peldebex.tripple.R;
import com.peldebex.tripple.TrippleApplication;
import com.peldebex.view.CustomTextView;
import com.peldebex.view.MingleDiscoverView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MingleFragment extends BaseFragment implements View.OnClickListener,
		MingleDiscoverView.OnDiscoverViewClickListener, OnItemClickListener<Channel>, MessageDialogHelper.OnCloseDialogListener {
    /**
     * Request code for the chat screen; onActivityResult ignores results that arrive under any
     * other code.
     */
    private final static int CHAT_ACTIVITY_REQUEST_CODE = 1;
    /**
     * Result codes the chat screen may return. Each one maps to a different parent call in
     * onActivityResult, and any other result code reloads the chat rooms.
     */
    public static final int DELETE_CONVERSATION_RESULT_CODE = 1111, LEAVE_GROUP_RESULT_CODE = 1112, CHAT_INFO_UPDATED_RESULT_CODE = 1113;
    /**
     * Extra keys read from the result intent when the chat info was updated.
     */
    public static final String CHAT_INFO_UPDATED_IMAGE_KEY = "image", CHAT_INFO_UPDATED_MUTED_KEY = "muted";

	@InjectView(R.id.swipe_refresh_container) SwipeRefreshLayout mSwipeRefreshLayout;
	@InjectView(R.id.btn_mingle_chat) Button mBtnChat;
	@InjectView(R.id.btn_mingle_discover) Button mBtnDiscover;
	@InjectView(R.id.view_mingle_discover) MingleDiscoverView mMingleDiscoverView;
	@InjectView(R.id.sv_mingle_discover) ScrollView mSvMingleDiscover;
	@InjectView(R.id.layout_mingle_placeholder) LinearLayout mMinglePlaceholderView;
	@InjectView(R.id.tv_mingle_place_holder) CustomTextView mTvPlaceHolder;
	@InjectView(R.id.rv_list_chat_room) RecyclerView mRvChannelList;
	private ChannelAdapter mChannelAdapter;
	/**
	 * Holds visible channels only. The adapter is built on this list object, so it is cleared and
	 * refilled rather than reassigned; a new list would leave the adapter showing the old one.
	 */
	private ArrayList<Channel> mChannels;
	/**
	 * Recommendation groups. Only the first recommendation of the first group is on screen, and
	 * respondRecommendation consumes them from the front.
	 */
	private ArrayList<TripRecommendation> mTripRecommendations;
	/**
	 * Set when an answer returns a channelId, and cleared once the chat-room response handles it.
	 * While it is non-empty, the next chat-room response is treated as a group creation rather
	 * than a plain refresh.
	 */
	private String newChannelId;//New channel have just created
    /**
     * The last channel tapped; startChatActivity and onActivityResult both act on it.
     */
    private Channel selectedChannel;
    /**
     * The cast in onCreateView assumes the fragment is hosted by MainActivity, and throws
     * ClassCastException otherwise.
     */
    private MainActivity parentAct;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			 @Nullable Bundle savedInstanceState) {

		((BaseActivity) getActivity()).initCustomActionBar()
			.setTitle(R.string.mingle_title)
			.setImageActionRight(R.drawable.ico_nav_add_selector, this);

		// initView and initData both use the view fields, and initData also reads parentAct, so
		// both calls come after these two assignments.
		setContentView(inflater.inflate(R.layout.fragment_mingle, container, false));
        parentAct = (MainActivity) getActivity();
		initView();
		initData();
		return getContentView();
	}

	@Override
	protected void initView() {
		mBtnDiscover.setOnClickListener(this);
		mBtnChat.setOnClickListener(this);
		mMinglePlaceholderView.setOnClickListener(this);
		mMingleDiscoverView.setDiscoverViewClickListener(this);
		mRvChannelList.setLayoutManager(new LinearLayoutManager(getActivity()));
		// Pull-to-refresh only reloads the chat rooms. The spinner is stopped in the
		// group-creation branch of the chat-room listener or in onChannelMessageUpdated.
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadChannelList();
			}
		});
	}

	@Override
	protected void initData() {
		mRvChannelList.setLayoutManager(new LinearLayoutManager(getActivity()));
		mTripRecommendations = new ArrayList<TripRecommendation>();
		// The loading dialog is shown only when the request was queued. The recommendations
		// listener dismisses it and then picks the tab.
		boolean isLoading = addToVolleyRequestQueue(new GetRecommendationsRequest(getActivity(), this, mRecommendationsListener));
		if (isLoading) {
			showLoadingDialog();
		}
        mChannels = new ArrayList<Channel>();
        // Copies from the parent's list and skips channels not visible to the user; a null parent
        // list leaves the chat tab empty.
        if (parentAct.getChannelList() != null) {
            for (Channel channel : parentAct.getChannelList()) {
                if (channel.isVisibleToUser()) mChannels.add(channel);
            }
        }
        mChannelAdapter = new ChannelAdapter(getActivity(), this, mChannels);
        mRvChannelList.setAdapter(mChannelAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The right action-bar icon registered in onCreateView opens the friends screen with
		// request code 0.
		case R.id.iv_right_actionbar:
			UiHelper.startFriendsFragmentActivity(this, 0);
			break;
		case R.id.btn_mingle_discover:
			showDiscoverContent();
			break;
		case R.id.btn_mingle_chat:
			showChatContent();
			break;
		case R.id.layout_mingle_placeholder:
			// The tab decides what the placeholder does: on Chat it leads to the invite page, and
			// on Discover it starts creating a new trip.
			if (mBtnChat.isSelected()) {
				// Touch the place holder to go Invite page.
				UiHelper.startFriendsFragmentActivity(MingleFragment.this, 0);
			} else {
				//Go to create a new trip
                parentAct.createNewTripp();
			}
		default:
			break;
		}
	}

	/**
	 * Switches to the Discover tab. Pull-to-refresh is disabled here because it only reloads chat
	 * rooms.
	 */
	private void showDiscoverContent() {
		mBtnDiscover.setSelected(true);
		mBtnChat.setSelected(false);
		mRvChannelList.setVisibility(View.GONE);
		mSwipeRefreshLayout.setEnabled(false);
		mSvMingleDiscover.setVisibility(View.VISIBLE);
		// With at least one group, the first is rendered. With none, the placeholder shows the
		// activate text instead.
		if (mTripRecommendations.size() > 0) {
			mMingleDiscoverView.updateRecommendations(getChildFragmentManager(), mTripRecommendations.get(0));
			mMingleDiscoverView.setVisibility(View.VISIBLE);
			mMinglePlaceholderView.setVisibility(View.GONE);
		}
		else {
			mMingleDiscoverView.setVisibility(View.GONE);
			mTvPlaceHolder.setText(getResources().getString(R.string.activate_mingle));
			mMinglePlaceholderView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Switches to the Chat tab. Pull-to-refresh is enabled only when there are channels to show;
	 * an empty list leaves its enabled state as it was.
	 */
	private void showChatContent() {
			mBtnDiscover.setSelected(false);
			mBtnChat.setSelected(true);
			mSvMingleDiscover.setVisibility(View.GONE);
			if (mChannels == null || mChannels.size() <= 0) {
				mMinglePlaceholderView.setVisibility(View.VISIBLE);
				mTvPlaceHolder.setText(getResources().getString(R.string.no_mingle_match));
				mRvChannelList.setVisibility(View.GONE);
			} else {
				mMinglePlaceholderView.setVisibility(View.GONE);
				mRvChannelList.setVisibility(View.VISIBLE);
				mSwipeRefreshLayout.setEnabled(true);
			}
	}

	@Override
	public void OnTripplerViewClicked(UserProfileShort user) {
		// Opens the profile of the user shown in the recommendation card.
		UiHelper.startProfileFragmentActivity(this, 1, user);
	}


	@Override
	public void OnDiscoverRespond(String ownTripId, String recommendedTripId, boolean state) {
		// Sends the user's answer for one recommendation, with the state flag passed as given.
		// mDiscoverRespondListener then advances the card.
		boolean isLoading = addToVolleyRequestQueue( new MingleRecommendationRespondRequest(getActivity(), this, mDiscoverRespondListener, ownTripId, recommendedTripId, state));
		if (isLoading) {
			showLoadingDialog();
		}
	}

	@Override
	public void onItemClick(View view, Channel channel, int position) {
        // Records the channel and notifies the parent by id; the chat screen itself is opened by
        // startChatActivity, which reads selectedChannel.
        selectedChannel = channel;
        parentAct.onChannelSelected(channel.getId());
	}

    //Listeners
	Response.Listener<ArrayList<TripRecommendation>> mRecommendationsListener = new Response.Listener<ArrayList<TripRecommendation>>() {
		@Override
		public void onResponse(ArrayList<TripRecommendation> response) {
			// Closes the dialog that initData opened, then replaces the list with the server's.
			dismissLoadingDialog();
			mTripRecommendations = response;
			// Any arguments bundle, even an empty one, opens the Chat tab; no bundle opens
			// Discover.
			Bundle args = getArguments();
			if (args != null) {
				showChatContent();
			} else {
				showDiscoverContent();
			}
		}
	};

	Response.Listener<JSONObject> mDiscoverRespondListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			try {
				// On success the answered recommendation is first dropped from the front. A
				// channelId in the reply sends control to the chat-room reload, and the dialog
				// stays up until that reload's response closes it.
				if (response.getBoolean("success")) {
					respondRecommendation();
					if (response.has("channelId")) {
						newChannelId = response.getString("channelId");
						loadChannelList();
					} else {
						dismissLoadingDialog();
						showDiscoverContent();
					}
				} else {
					// On a failed reply only the dialog is closed, and the same card stays on
					// screen.
					dismissLoadingDialog();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				dismissLoadingDialog();
			}

		}
	};

    private Response.Listener<ChatRooms> mChatRoomsRequestListener = new Response.Listener<ChatRooms>() {
        @Override
        public void onResponse(final ChatRooms response) {
            // tell Application to subscribe for all chatting messages
            TrippleApplication.getInstance().subscribeToMessagingChannel(response.getChannelGroups());
            // With no pending id, the parent gets the full list and mChannels is not touched in
            // this branch; onChannelMessageUpdated is the method that refills it from the parent's
            // list.
            if (TextUtils.isEmpty(newChannelId)) {
                //Not create new group, just update all Channel data
                parentAct.setChannelList(response.getChannels());
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
                // Refilled in place because the adapter holds this same list. The server's copies
                // carry no visibility: a channel the parent holds hidden stays out.
                mChannels.clear();
                for (Channel channel : response.getChannels()) {
                    // Looks the server copy up in the parent's list by equality, where -1 means
                    // the parent does not hold it, so a brand-new channel is kept. Example: the
                    // parent holds A (hidden) and B, and the server returns A, B and C; the refill
                    // is B and C.
                    int held = parentAct.getChannelList() == null ? -1 : parentAct.getChannelList().indexOf(channel);
                    if (held < 0 || parentAct.getChannelList().get(held).isVisibleToUser()) mChannels.add(channel);
                }
                mChannelAdapter.notifyDataSetChanged();
                //Had create new Channel, find found new one to add to Adapter to render.
                // The pending id is taken and cleared here, on the UI thread, before the worker runs.
                final Channel newChannel = new Channel(newChannelId);
                // Clearing the id makes the next chat-room response a plain refresh again.
                newChannelId = null;
                // The worker captures the final response and newChannel, so the parent's
                // addGroupChannel runs off the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The lookup succeeds only if Channel equality compares the id given to
                        // the constructor.
                        ArrayList<Channel> responseChannelList = response.getChannels();
                        // If the created id is absent from the response, nothing is added to the
                        // parent.
                        if (responseChannelList.contains(newChannel)) {
                            Channel groupChannel = responseChannelList.get(responseChannelList.indexOf(newChannel));
                            parentAct.addGroupChannel(groupChannel);
                        }
                    }
                }).start();
                
                dismissLoadingDialog();
                // show a successful dialog
                MessageDialogHelper messageDialog = MessageDialogHelper.newIntance(MessageDialogHelper.DIALOG_TYPE_OK, "",
                        getActivity().getResources().getString(R.string.mingle_chat_group_created));
                // The dialog is linked to this fragment as its target. The button callbacks this
                // fragment implements below do nothing.
                messageDialog.setTargetFragment(MingleFragment.this, -1);
                messageDialog.show(getFragmentManager(), null);
            }
        }
    };

    @Override
	public void onButtonOKClicked(String dialogMessage) {
	}

	@Override
	public void onButtonCancelClicked(String dialogMessage) {
	}

	@Override
	public void onButtonNeutralClicked(String dialogMessage) {
	}


	/**
	 * Consumes the front recommendation and expects the first group to hold at least one. Example:
	 * groups [T1:{r1,r2}, T2:{r3}] become [T1:{r2}], showing r2. A second answer empties T1, which
	 * is removed, and T2 shows r3. A third leaves no groups and hides the discover scroll view.
	 */
	private void respondRecommendation() {
		mTripRecommendations.get(0).getRecommendations().remove(0);
		if (mTripRecommendations.get(0).getRecommendations().size() > 0) {
			mMingleDiscoverView.updateRecommendations(getChildFragmentManager(), mTripRecommendations.get(0));
		} else {
			mTripRecommendations.remove(0);
			if (mTripRecommendations.size() > 0) {
				mMingleDiscoverView.updateRecommendations(getChildFragmentManager(), mTripRecommendations.get(0));
			}
			else {
				// Only the scroll view is hidden and the text set here. When no channel was
				// created, the listener calls showDiscoverContent next, and that call shows the
				// placeholder.
				mSvMingleDiscover.setVisibility(View.GONE);
				mTvPlaceHolder.setText(getResources().getString(R.string.activate_mingle));
			}
		}
	}

	
	/**
	 * Queues the request without showing the loading dialog; the response lands in
	 * mChatRoomsRequestListener.
	 */
	public void loadChannelList() {
        MyVolleySingleton.addToRequestQueue(getActivity(),
                new GetChatRoomsRequest(getActivity(), this, mChatRoomsRequestListener));
	}

    /**
     * Does nothing until a channel has been tapped.
     */
    public void startChatActivity() {
        if (selectedChannel != null) {
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra("room_name", selectedChannel.getName());
            ArrayList<Long> overlapDate = selectedChannel.getOverlap();
            // A non-empty overlap is read as a start at index 0 and an end at index 1, both epoch
            // times, joined as "start - end". A null or empty overlap sends an empty subtitle.
            if (overlapDate != null && overlapDate.size() > 0) {
                String overlapStartDate = Utils.convertEpochTimeToFullDate(overlapDate.get(0));
                String overlapEndDate = Utils.convertEpochTimeToFullDate(overlapDate.get(1));
                String sub = overlapStartDate + " - " + overlapEndDate;
                intent.putExtra("room_sub_title", sub);
            } else {
                intent.putExtra("room_sub_title", "");
            }
            intent.putExtra("channelId", selectedChannel.getId());
            intent.putParcelableArrayListExtra("participant", selectedChannel.getUsers());
            intent.putParcelableArrayListExtra("messages", selectedChannel.getHistory());
            // The result returns to onActivityResult under CHAT_ACTIVITY_REQUEST_CODE.
            startActivityForResult(intent, CHAT_ACTIVITY_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CHAT_ACTIVITY_REQUEST_CODE) {
            switch (resultCode) {
                case DELETE_CONVERSATION_RESULT_CODE:
                    parentAct.onChannelDeleteConversation(selectedChannel.getId());
                    break;

                case LEAVE_GROUP_RESULT_CODE:
                    parentAct.onChannelLeaveGroup(selectedChannel.getId());
                    break;

                case CHAT_INFO_UPDATED_RESULT_CODE:
                    // Muted defaults to false when the extra is absent.
                    parentAct.onChannelUpdateInfo(selectedChannel.getId(), data.getStringExtra(CHAT_INFO_UPDATED_IMAGE_KEY), data.getBooleanExtra(CHAT_INFO_UPDATED_MUTED_KEY, false));
                    break;

                default:
                    // Any other result, including a plain back press, reloads the chat rooms.
                    loadChannelList();
                    break;
            }
        }
    }

    /**
     * Rebuilds mChannels from the parent's current list, keeping only visible channels, then
     * redraws the active tab. It requires the parent's list to be non-null.
     */
    public void onChannelMessageUpdated() {
        dismissLoadingDialog();
        mSwipeRefreshLayout.setRefreshing(false);
        // Cleared and refilled in place, so the adapter, which holds this list, sees the change.
        mChannels.clear();
        for (Channel channel : parentAct.getChannelList()) {
            if (channel.isVisibleToUser()) {
                mChannels.add(channel);
            }
        }
        mChannelAdapter.notifyDataSetChanged();
        // The chat button's selected state is what records which tab is active.
        if (mBtnChat.isSelected()) {
            showChatContent();
        }
        else
        {
            showDiscoverContent();
        }
    }
}
