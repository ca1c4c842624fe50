/*
 * Shows and edits the settings of one chat channel: its name, avatar, member list, mute switch,
 * and a leave or delete action. initData finds the channel in the main activity's channel list,
 * using the id from the FRAGMENT_PARAMS arguments. It then calls initView again to fill the views,
 * because the first initView from onCreateView runs before any channel is known. Changes stay
 * local until saved: a picked photo is uploaded and its URL kept in uploadedImageUrl, and the
 * switch is read at save time. Saving sends UpdateChatInfoRequest. Confirming leave sends
 * LeaveChatroomRequest, or for a one-to-one chat only returns a delete result code. Each success
 * finishes the activity with a result for the caller.
 */
package com.peldebex.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;

import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peldebex.adapter.OnItemClickListener;
import com.peldebex.asynctask.UploadImageAsyncTask;
import com.peldebex.helper.MessageDialogHelper;
import com.peldebex.helper.UiHelper;
import com.peldebex.model.Channel;
import com.peldebex.model.UserProfileShort;
import com.peldebex.request.LeaveChatroomRequest;
import com.peldebex.request.UpdateChatInfoRequest;
import com.peldebex.tripple.BaseActivity;
import com.peldebex.tripple.DialogConfirmationActivity;
import com.peldebex.tripple.MainActivity;
import com.peldebex.tripple.MyVolleySingleton;
import com.peldebex.tripple.R;
import com.peldebex.tripple.TrippleApplication;
import com.peldebex.view.ChatUserView;
import com.peldebex.view.CustomTextView;
import com.peldebex.view.RoundedNetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatSettingsFragment extends BaseFragment implements View.OnClickListener, OnItemClickListener<UserProfileShort>, UploadImageAsyncTask.OnPostUploadImageExecute<String>, MessageDialogHelper.OnCloseDialogListener {

	@InjectView(R.id.riv_chat_avatar)
	RoundedNetworkImageView mChatAvatar;
	@InjectView(R.id.tv_chat_change_avatar)
	CustomTextView mTvChangeAvatar;
	@InjectView(R.id.tv_chat_numb_of_member)
	CustomTextView mTvNumbOfMember;
	@InjectView(R.id.tv_chat_name)
	CustomTextView mTvChatName;
	@InjectView(R.id.tv_chat_leave_delete)
	CustomTextView mTvChatLeave;
	@InjectView(R.id.layout_members)
	LinearLayout mLayoutMembers;
	@InjectView(R.id.sw_chat_mute)
	Switch mSwMute;
	
	private Channel mChannel;
	//use for after updating info
	private String uploadedImageUrl;
	private String mPositiveDialogOption;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		((BaseActivity)getActivity()).initCustomActionBar().setTitle(R.string.mingle_title);
		setContentView(inflater.inflate(R.layout.fragment_chat_settings, container, false));
		initView();
		initData();
		return getContentView();
	}

	@Override
	protected void initView() {
		// reset runs first, so the chat info title replaces the title set in onCreateView. Both
		// the back arrow and Save route to onClick.
		getParentCustomActionBar().reset()
		.setTitle(getResources().getString(R.string.chat_info))
		.setImageActionLeft(R.drawable.ico_arrow_left_black_selector, this)
		.setTextActionRight(null, R.string.save, this);
		// The channel is null until initData has found it, so on that first call only the action
		// bar is set up.
		if (mChannel != null){
			mTvChatName.setText(mChannel.getName());
			if (mChannel.isOneToOne()){
				mTvChatLeave.setText(getResources().getString(R.string.chat_delete));
				mTvNumbOfMember.setVisibility(View.GONE);	
				// In a one-to-one chat, tapping the avatar opens the other member's profile (see
				// the riv_chat_avatar case in onClick).
				mChatAvatar.setOnClickListener(this);
			} else {
				// Group chats list one ChatUserView per member, each reporting taps to
				// onItemClick. All member views share one params object with 10-pixel side
				// margins.
				mTvNumbOfMember.setText(getResources().getString(R.string.chat_members, mChannel.getUsers().size()));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(10, 0, 10, 0);
				for (UserProfileShort user : mChannel.getUsers()) {
					ChatUserView userView = new ChatUserView(getActivity(), this);
					userView.updateChatUserInfo(user);
					userView.setLayoutParams(params);
					mLayoutMembers.addView(userView);
				}
			}
			
			mChatAvatar.setDefaultImageResId(R.drawable.chat_avatar_default);
			mChatAvatar.setErrorImageResId(R.drawable.chat_avatar_default);
			// With no image URL, the avatar keeps the default drawable.
			if (!TextUtils.isEmpty(mChannel.getImage())){
				mChatAvatar.setDefaultImageResId(R.drawable.chat_avatar_default);
				mChatAvatar.setErrorImageResId(R.drawable.chat_avatar_default);
				mChatAvatar.setImageUrl(mChannel.getImage(), MyVolleySingleton.getInstance(getActivity()).getImageLoader());	
			}
			// The switch starts at the stored mute state, so checkNeedToSaveInfo sees no change
			// until the user flips it.
			mSwMute.setChecked(mChannel.isMuted());
			mTvChangeAvatar.setOnClickListener(this);
			mTvChatLeave.setOnClickListener(this);	
		}
	}
	
	@Override
	protected void initData() {
		// This is an unchecked cast, so the arguments must hold a HashMap<String, String> under
		// FRAGMENT_PARAMS with the id under channelId.
		HashMap<String, String> data = (HashMap<String, String>) getArguments().getSerializable("FRAGMENT_PARAMS");
		if (data != null){
			String channelId = data.get("channelId");
			MainActivity mainAct = TrippleApplication.getInstance().getMainAct();
			if (mainAct != null){
				Channel tmp = new Channel(channelId);
				ArrayList<Channel> channelLst = mainAct.getChannelList();
				// tmp is only a search key, so the lookup relies on Channel.equals matching a
				// channel built from the id alone. The id must be in the list: otherwise indexOf
				// returns -1 and get(-1) throws.
				mChannel = channelLst.get(channelLst.indexOf(tmp));
				if (mChannel.isOneToOne()){
					// One-to-one chats hide the change-avatar link but keep its space, since
					// INVISIBLE still takes up layout room, unlike GONE.
					mTvChangeAvatar.setVisibility(View.INVISIBLE);					
				}
				initView();
			}
		}
		// This starts equal to the channel's image, so no image change counts as pending until an
		// upload returns a different URL.
		uploadedImageUrl = mChannel == null ? null : mChannel.getImage();
	}
		
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.iv_left_actionbar:
				// Back closes at once when nothing has changed. Otherwise a yes/no dialog asks
				// whether to save, and the answer arrives in onButtonOKClicked (save) or
				// onButtonCancelClicked (finish).
				if (!checkNeedToSaveInfo()){
					getActivity().finish();
				}else{
					showMessageDialog("", getString(R.string.settings_save_before_leave));
				}				
				break;
				
			case R.id.tv_right_actionbar:
				// Save does nothing when there is nothing to save.
				if (checkNeedToSaveInfo()){
					saveChatInfo();
				}
				break;
				
			case R.id.riv_chat_avatar:
				// A one-to-one chat holds its two users at indexes 0 and 1, and the one that is
				// not the signed-in user is opened. Example: with users [me, B], the ids at index
				// 0 match, so B at index 1 is opened.
				if (mChannel.getUsers().get(0).getId().compareTo(TrippleApplication.getUserProfile().getId()) == 0){
					UiHelper.startProfileFragmentActivity(this, 1, mChannel.getUsers().get(1));
				} else {
					UiHelper.startProfileFragmentActivity(this, 1, mChannel.getUsers().get(0));					
				}
				break;
				
			case R.id.tv_chat_change_avatar:
				// onActivityResult reads the picked photo's full and cropped paths under request
				// code 1102's sibling code 1101.
				UiHelper.launchTakingPhotoActivity(this, -1, -1f);
				break;
				
			case R.id.tv_chat_leave_delete:
				// The confirm screen shows the channel name, with a positive button that reads
				// leave-group or delete.
				if (!mChannel.isOneToOne()){
					showComfirmActivity(mChannel.getName(), getResources().getString(R.string.chat_leave_group));					
				}else{
					showComfirmActivity(mChannel.getName(), getResources().getString(R.string.delete));
				}
				break;
		}
	}
	
	private boolean checkNeedToSaveInfo(){
		// && binds tighter than ||, so an empty uploaded URL cancels only the image check.
		// Example: URL equal to the image but switch flipped from muted to unmuted gives true.
		// Without a channel there is nothing to save.
		return mChannel != null && (!TextUtils.isEmpty(uploadedImageUrl) && !uploadedImageUrl.equals(mChannel.getImage()) || mChannel.isMuted() != mSwMute.isChecked());
	}
	
	private void showComfirmActivity(String content, String positive){
		mPositiveDialogOption = positive;
		Intent intent = new Intent(getActivity(), DialogConfirmationActivity.class);
		intent.putExtra("dialog_content", content);
		intent.putExtra("dialog_positive", mPositiveDialogOption);
		// onActivityResult matches 1102 to carry out the leave or delete once the user confirms.
		startActivityForResult(intent, 1102);
	}
	
	@Override
	public void onItemClick(View view, UserProfileShort data, int position) {
		UiHelper.startProfileFragmentActivity(this, 1, data);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1101:
				// A cancelled photo pick leaves the avatar and uploadedImageUrl unchanged.
				if (resultCode == getActivity().RESULT_OK) {
					String fullImagePath = data.getStringExtra("profile_full_image_path");
					String croppedImagePath = data.getStringExtra("profile_cropped_image_path");
					uploadLocalImage(fullImagePath, croppedImagePath);
				}
				break;
				
			case 1102:
				if (resultCode == getActivity().RESULT_OK){
					// A one-to-one chat is not deleted here; the result code tells the calling
					// screen to delete the conversation.
					if (mChannel.isOneToOne()){
						getActivity().setResult(MingleFragment.DELETE_CONVERSATION_RESULT_CODE);
						getActivity().finish();
					}else{
						// The loading dialog is shown only when queueing reports true;
						// mLeaveChatListener dismisses it.
						boolean isLoading = addToVolleyRequestQueue(new LeaveChatroomRequest(getActivity(), this, mLeaveChatListener, mChannel.getId()));
						if (isLoading) {
							showLoadingDialog();
						}
					}
				}
		}
		
	}
	
	private void saveChatInfo(){
		// The held upload URL and the current switch state are sent together, even if only one of
		// them changed.
		boolean isLoading = addToVolleyRequestQueue(new UpdateChatInfoRequest(getActivity(), this, mUpdateChatInfoListener, mChannel.getId(), uploadedImageUrl, mSwMute.isChecked()));
		if (isLoading) {
			showLoadingDialog();
		}
	}
	
	private void showMessageDialog(String title, String message) {
		MessageDialogHelper messageDialog = MessageDialogHelper.newIntance(MessageDialogHelper.DIALOG_TYPE_YES_NO, title, message);
		messageDialog.setCancelable(false);
		// The target fragment lets the dialog report its buttons to the OnCloseDialogListener
		// methods below. Because the dialog is not cancelable, the user must pick a button.
		messageDialog.setTargetFragment(this, -1);
		messageDialog.show(getFragmentManager(), null);
	}
	
	private void uploadLocalImage(String fullImagePath, String croppedImagePath) {
		// When this check fails, no upload starts and no loading dialog is shown.
		if (UiHelper.checkOnlineAndPromptIfNot(getActivity())) {
			showLoadingDialog(R.string.uploading);
			// The result returns in onPostUploadImageExecute, which closes the uploading dialog.
			UploadImageAsyncTask uploadAsyncTask = new UploadImageAsyncTask(this, true, -1);
			uploadAsyncTask.execute(fullImagePath, croppedImagePath);
		}
	}
	
	Response.Listener<JSONObject> mLeaveChatListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			dismissLoadingDialog();
			try {
				// If success is false, the dialog closes and the screen stays open. A missing
				// success key lands in the catch.
				if (response.getBoolean("success")){
					getActivity().setResult(MingleFragment.LEAVE_GROUP_RESULT_CODE);
					getActivity().finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	private Response.Listener<Channel> mUpdateChatInfoListener = new Response.Listener<Channel>() {
		@Override
		public void onResponse(Channel response) {
			dismissLoadingDialog();
			// The local channel takes the server's values, while the result extras carry the
			// values that were sent.
			mChannel.setImage(response.getImage());
			mChannel.setMuted(response.isMuted());
			Intent intent = new Intent();
			intent.putExtra("image", uploadedImageUrl);
			intent.putExtra("muted", mSwMute.isChecked());
			getActivity().setResult(MingleFragment.CHAT_INFO_UPDATED_RESULT_CODE, intent);
			getActivity().finish();
		}
	};
	
	Response.ErrorListener mErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			
		}
	};
	
	@Override
	public void onButtonOKClicked(String title) {
		// Choosing OK in the save-before-leave dialog saves. The activity then finishes from
		// mUpdateChatInfoListener once the save succeeds.
		saveChatInfo();
	}

	@Override
	public void onButtonCancelClicked(String title) {
		// Choosing Cancel discards the pending changes and leaves the screen.
		getActivity().finish();
	}

	@Override
	public void onButtonNeutralClicked(String title) {
		
	}

	@Override
	public void onPostUploadImageExecute(String resultObject,
			Exception error, int executeCode, Bitmap croppedImageBitmap) {
		dismissLoadingDialog();
		if (error == null) {
			UiHelper.makeShortToast(getActivity(), R.string.uploaded);
			// Only the new URL is kept here; the channel itself is updated after a successful
			// save.
			uploadedImageUrl = resultObject;
			mChatAvatar.setImageUrl(uploadedImageUrl, MyVolleySingleton.getInstance(mChatAvatar.getContext()).getImageLoader());
		} else {
			UiHelper.makeShortToast(getActivity(), R.string.upload_failure_title);
		}
	}
}
