/*
 * Drives a screen that either creates a new trip or edits an existing one; onCreate picks the mode
 * by whether a trip arrives in the DATA_BUNDLE argument. City, dates, activities, tagged friends
 * and privacy are edited on a Trip model held in a static field, and city and friend picks come
 * back through onActivityResult. The right action-bar button validates the form, copies the view
 * values into the model and sends either an add request or an update request; the update also
 * carries the friends removed and added since editing began. Removing a friend or leaving the trip
 * is confirmed in a separate activity under request code 1102, and closing with unsaved changes
 * goes through a yes/no dialog.
 */
package com.peldebex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peldebex.adapter.OnItemClickListener;
import com.peldebex.adapter.TripplerAdapter;
import com.peldebex.helper.MessageDialogHelper;
import com.peldebex.helper.UiHelper;
import com.peldebex.helper.UiUtils;
import com.peldebex.model.Trip;
import com.peldebex.model.UserLocation;
import com.peldebex.model.UserProfileShort;
import com.peldebex.request.ApiHelper;
import com.peldebex.request.PostJsonAddTripRequest;
import com.peldebex.request.UpdateTripRequest;
import com.peldebex.tripple.DialogConfirmationActivity;
import com.peldebex.tripple.R;
import com.peldebex.tripple.TrippleApplication;
import com.peldebex.view.ActivitiesView;
import com.peldebex.view.FlightTimeViewFull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the listener for its own buttons, the trippler list items, the save-before-leave
 * dialog and taps on locked dates.
 */
public class TripCreationFragment extends BaseFragment implements View.OnClickListener, OnItemClickListener<UserProfileShort>,
		MessageDialogHelper.OnCloseDialogListener, FlightTimeViewFull.OnDateClickedListener {

	@InjectView(R.id.addTrip_btn_select_city)
	protected Button mBtnSelectCity;
	@InjectView(R.id.addTrip_view_flight_time)
	protected FlightTimeViewFull mFlightTimeView;
	@InjectView(R.id.addTrip_view_activities)
	protected ActivitiesView mActivitiesView;

	@InjectView(R.id.addTrip_rv_tripplers)
	protected RecyclerView mRecyclerViewTripplers;
	@InjectView(R.id.addTrip_btn_add_friends)
	protected Button mBtnAddFriends;

	@InjectView(R.id.addTrip_btn_select_privacy)
	protected Button mBtnSelectPrivacy;

	@InjectView(R.id.addTrip_btn_leave)
	protected Button mBtnLeaveTrip;

	private TripplerAdapter mTripplerAdapter;
	/**
	 * Adapter position of the friend waiting to be removed, kept across the confirmation round
	 * trip so removeUserByPosition knows which entry to drop.
	 */
	private int mUserPosDeleted;
	/**
	 * Index into both mPrivacies and ApiHelper.TRIP_PRIVACIES. Both arrays are read with the same
	 * index, so their orders must match.
	 */
	private int mPrivacyIndex = 0;
	private String[] mPrivacies;
	/**
	 * Positive-button text of the last confirmation started; onActivityResult compares it to tell
	 * a friend removal from leaving the trip.
	 */
	private String mPositiveDialogOption;
	/**
	 * Static, so the mode and the model are shared by every instance and can be read by the static
	 * isTripCreator.
	 */
	private static boolean isTripCreationNewMode;
	private static Trip mModel;
	private Trip originalModel; // is used for comparison when updating a trip
	private ArrayList<UserProfileShort> originalTaggedUsers; // is used for
																// update
																// func
	private ArrayList<UserProfileShort> mUntaggedUsers; // sent when
														// updating a trip

	private ArrayList<UserProfileShort> mAdditionalTaggedUsers; // sent
																// when
																// updating
																// a trip

	private boolean isDataChanged = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Edit mode when a trip was passed in. The tagged friends are cloned into a snapshot
		// because mModel later points at this same trip and its friend list is changed in place,
		// while updateTrip diffs against the snapshot.
		if (getArguments().getParcelable("DATA_BUNDLE") != null) {
			isTripCreationNewMode = false;
			originalModel = getArguments().getParcelable("DATA_BUNDLE");
			originalTaggedUsers = new ArrayList<UserProfileShort>(originalModel.getTaggedFriends().size());
			try {
				for (UserProfileShort user : originalModel.getTaggedFriends()) {
					originalTaggedUsers.add((UserProfileShort) user.clone());
				}
			} catch (CloneNotSupportedException e) {
				// If cloning fails part way, the snapshot keeps only the friends copied before the
				// failure.
				e.printStackTrace();
			}
		} else {
			isTripCreationNewMode = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// init ActionBar
		if (isTripCreationNewMode) {
			// Both branches set the same close icon; only the right-hand label differs, Post for a
			// new trip and Save for an edit.
			getParentCustomActionBar().reset()
				.setTitle(isTripCreationNewMode ? R.string.addTrip_title : R.string.edit)
				.setImageActionLeft(R.drawable.ico_nav_close_black_selector, this)
				.setTextActionRight(null, R.string.post, this);
		} else {
			getParentCustomActionBar().reset()
				.setTitle(isTripCreationNewMode ? R.string.addTrip_title : R.string.edit)
				.setImageActionLeft(R.drawable.ico_nav_close_black_selector, this)
				.setTextActionRight(null, R.string.save, this);
		}

		// init View
		setContentView(inflater.inflate(R.layout.fragment_add_trip, container, false));
		// initView must run before initData, which fills the views that initView configures and
		// uses the adapter it creates.
		initView();

		// init Data
		initData();

		return getContentView();
	}

	@Override
	protected void initView() {

		// init View
		mFlightTimeView.setIsNotAllowDateSoonerToday(true);
		// At most three activities can be picked.
		mActivitiesView.setSelectedLimit(3);
		if (isTripCreationNewMode) {
			mBtnSelectCity.setOnClickListener(this);
			mBtnLeaveTrip.setVisibility(View.GONE);
		} else {
			// The city of an existing trip cannot be changed, so the button is disabled rather
			// than given a listener.
			mBtnSelectCity.setEnabled(false);
			mBtnLeaveTrip.setVisibility(View.VISIBLE);
			mBtnLeaveTrip.setOnClickListener(this);
			// When the trip's dates cannot be edited, taps on the date view go to onDateClicked,
			// which shows an explanatory dialog.
			if (!originalModel.isDateEditable()) {
				mFlightTimeView.setDateListener(this);
			}
		}

		mBtnAddFriends.setOnClickListener(this);
		mBtnSelectPrivacy.setOnClickListener(this);

		mTripplerAdapter = new TripplerAdapter(this);
		mRecyclerViewTripplers.setHasFixedSize(true);
		mRecyclerViewTripplers.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
		mRecyclerViewTripplers.setAdapter(mTripplerAdapter);

	}

	@Override
	protected void initData() {

		// A fresh model is created first so that selectPrivacy(0) below has a target. In edit mode
		// it is then replaced by the passed-in trip, which from then on is edited directly.
		mModel = new Trip();

		mPrivacies = getActivity().getResources().getStringArray(R.array.addTrip_privacy_titles);
		selectPrivacy(0);

		List<UserProfileShort> tripplers = new ArrayList<UserProfileShort>();
		if (isTripCreationNewMode) {
			// In new mode the adapter list starts with the current user, so adapter positions run
			// one ahead of the tagged-friends list; removeUserByPosition relies on this offset.
			tripplers.add(TrippleApplication.getUserProfile());
			mRecyclerViewTripplers.setVisibility(View.GONE);
		} else {
			mModel = originalModel;
			// Restores the saved privacy over the default chosen above.
			setPrivacy(mModel.getPrivacy());
			mBtnSelectCity.setText(mModel.getLocation().getCityCountryNameWithComma());
			mFlightTimeView.setTimeFrom(mModel.getStartDate());
			mFlightTimeView.setTimeTo(mModel.getEndDate());
			mActivitiesView.setSelectedActivities(mModel.getActivities());
			tripplers = mModel.getTaggedFriends();
		}

		mTripplerAdapter.setModelsAndNotify(tripplers);
		// The list is shown only with more than one entry; in new mode that means at least one
		// friend besides the current user.
		if (tripplers.size() > 1) {
			mRecyclerViewTripplers.setVisibility(View.VISIBLE);
		} else {
			mRecyclerViewTripplers.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
		super.onActivityResult(requestCode, resultCode, dataIntent);
		switch (requestCode) {
			case UiHelper.REQUEST_CODE_SELECT_CITY:
				if (resultCode == Activity.RESULT_OK) {
					// The picked city is stored on the model at once, and that is the field
					// isDataAvailable checks.
					UserLocation location = dataIntent.getExtras().getParcelable("DATA_BUNDLE");
					mModel.setLocation(location);
					mBtnSelectCity.setText(location.getCityCountryNameWithComma());
				}
				break;
			case UiHelper.REQUEST_CODE_SELECT_FRIEND:
				if (resultCode == Activity.RESULT_OK) {
					Bundle bundle = dataIntent.getExtras();
					if (bundle != null) {
						String id = bundle.getString("DATA_ID");
						boolean isTagged = false;
						// A friend who is already tagged, matched by id, is ignored, so picking
						// the same friend twice adds nothing and does not mark the data as
						// changed.
						for (UserProfileShort user : mModel.getTaggedFriends()) {
							if (user.getId().equals(id)) {
								isTagged = true;
								break;
							}
						}
						if (!isTagged) {
							isDataChanged = true;
							String firstName = bundle.getString("DATA_FIRST_NAME");
							String[] images = bundle.getStringArray("DATA_IMAGES");
							UserProfileShort model = new UserProfileShort();
							model.setFirstName(firstName);
							model.setProfileImages(images);
							model.setId(id);
							mModel.getTaggedFriends().add(model);

							// In edit mode only the model list is appended, since initData handed
							// that list to the adapter. In new mode the adapter's own list, which
							// begins with the current user, needs the entry too.
							if (isTripCreationNewMode) {
								mTripplerAdapter.getModels().add(model);
							}
							mRecyclerViewTripplers.setVisibility(View.VISIBLE);
							// The new row is always the last one.
							mTripplerAdapter.notifyItemInserted(mTripplerAdapter.getModels().size() - 1);
						}
					} else {
						UiHelper.makeShortToast(getActivity(), R.string.fail);
					}
				}
				break;
			// Result of the confirmation activity started by showComfirmActivity;
			// mPositiveDialogOption tells which action was confirmed.
			case 1102:
				if (resultCode == Activity.RESULT_OK) {
					if (mPositiveDialogOption.compareTo(getResources().getString(R.string.addTrip_remove_trippler)) == 0) {
						removeUserByPosition();
					} else if (mPositiveDialogOption.compareTo(getResources().getString(R.string.addTrip_leave_trip)) == 0) {
						// Leaving removes the current user from the tagged friends and saves at
						// once, so the update request lists that user as untagged.
						mModel.getTaggedFriends().remove(TrippleApplication.getUserProfile());
						updateTrip();
					}
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		UiUtils.hideKeyboard(getActivity(), v);
		switch (v.getId()) {
			case R.id.iv_left_actionbar:
				// With unsaved input, a yes/no dialog aimed at this fragment is shown instead of
				// closing. Its answer arrives in onButtonOKClicked or onButtonCancelClicked.
				if(needToSaveBeforeLeaving()){
					MessageDialogHelper dialog = MessageDialogHelper.newIntance(MessageDialogHelper.DIALOG_TYPE_YES_NO, "", getString(R.string.settings_save_before_leave));
					dialog.setCancelable(false);
					dialog.setTargetFragment(this,0);
					dialog.show(getFragmentManager(), null);
				}else{
					getActivity().setResult(Activity.RESULT_CANCELED);
					getActivity().finish();
				}
				break;
			case R.id.tv_right_actionbar:
				// Both modes go through the same validation, and nothing is sent when
				// isDataAvailable fails.
				if (isTripCreationNewMode) {
					if (isDataAvailable())
						addTrip();
				} else {
					if (isDataAvailable())
						updateTrip();
				}
				break;
			case R.id.addTrip_btn_select_city:
				UiHelper.startSelectCityFragmentActivity(this, UiHelper.REQUEST_CODE_SELECT_CITY);
				break;
			case R.id.addTrip_btn_add_friends:
				UiHelper.startFragmentActivityBottomIn(this, FriendsFragment.class, UiHelper.REQUEST_CODE_SELECT_FRIEND, null, null);
				break;
			case R.id.addTrip_btn_select_privacy:
				UiHelper.popupAlertSingleChoice(getActivity(), mPrivacies, mPrivacyIndex, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						// The checked row index is used both for the label and for
						// ApiHelper.TRIP_PRIVACIES.
						int selectedPos = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
						// originalModel exists only in edit mode, so a new trip never sets the
						// flag here.
						if (originalModel != null) {
							if (ApiHelper.TRIP_PRIVACIES[selectedPos].compareTo(originalModel.getPrivacy()) != 0) {
								isDataChanged = true;
							}
						}
						selectPrivacy(selectedPos);
					}
				});

				break;

			case R.id.addTrip_btn_leave:
				// The confirmation shows the trip's city as its content.
				showComfirmActivity(mModel.getLocation().getCityCountryNameWithComma(),
						getResources().getString(R.string.addTrip_leave_trip));
				break;
		}
	}

	@Override
	public void onItemClick(View view, UserProfileShort data, int position) {
		// When the adapter passes no data, the entry is looked up in the tagged-friends list at
		// the same position.
		if (data == null) {
			data = mModel.getTaggedFriends().get(position);
		}
		switch (view.getId()) {
			case R.id.view_custom_avatar:
				UiHelper.startProfileFragmentActivity(this, 0, data);
				break;
			case R.id.iv_del:
				mUserPosDeleted = position;
				// A new trip drops the friend at once. An existing trip asks first and finishes in
				// onActivityResult under 1102.
				if (isTripCreationNewMode) {
					removeUserByPosition();
				} else {
					showComfirmActivity(data.getFirstName(), getResources().getString(R.string.addTrip_remove_trippler));
				}
				break;
		}
	}

	/**
	 * Keeps the index, the button label and the model's privacy in step.
	 */
	private void selectPrivacy(int pos) {
		mPrivacyIndex = pos;
		mBtnSelectPrivacy.setText(mPrivacies[pos]);
		mModel.setPrivacy(ApiHelper.TRIP_PRIVACIES[pos]);
	}

	private void setPrivacy(String privacy) {
		// If no entry matches, nothing is selected, and the button and index keep what was set
		// before.
		for (int i = 0; i < ApiHelper.TRIP_PRIVACIES.length; i++) {
			if (privacy.compareTo(ApiHelper.TRIP_PRIVACIES[i]) == 0) {
				selectPrivacy(i);
				break;
			}
		}
	}

	/**
	 * Location and privacy are written to the model when picked, but dates and activities stay in
	 * their views until this copy, so it must run before any request is built.
	 */
	private void fillData() {
		mModel.setStartDate(mFlightTimeView.getTimeFrom());
		mModel.setEndDate(mFlightTimeView.getTimeTo());
		mModel.setActivities(mActivitiesView.getSelectedActivityIDs());
		// certainty is always set to 100
		mModel.setCertainty(100);
	}

	/**
	 * Check if required fields are all filled or not
	 * 
	 * @return TRUE if data is available, otherwise FALSE
	 */
	public boolean isDataAvailable() {

		// A missing city shows a prompt and stops here; otherwise the flight time view decides.
		if (mModel.getLocation() == null) { // check city is selected or
											// not
			UiHelper.makeShortToast(getActivity(), R.string.addTrip_prompt_select_city);
			return false;
		}
		return mFlightTimeView.isDataAvailable();
	}

	private void addTrip() {
		fillData();
		// addToVolleyRequestQueue returns whether the request was queued, and the loading dialog
		// is shown only then. On success the dialog is dismissed and the created trip is returned
		// with RESULT_TRIP_ADDED.
		boolean isLoading = addToVolleyRequestQueue(new PostJsonAddTripRequest(getActivity(), this, new Response.Listener<Trip>() {

			@Override
			public void onResponse(Trip response) {
				dismissLoadingDialog();
				Intent intent = new Intent();
				intent.putExtra("DATA_BUNDLE", response);
				getActivity().setResult(UiHelper.RESULT_TRIP_ADDED, intent);
				getActivity().finish();
			}
		}, mModel));
		if (isLoading) {
			showLoadingDialog();
		}
	}

	private void updateTrip() {
		fillData();
		// The diff is taken against the snapshot from onCreate, so updateTrip needs edit mode.
		mUntaggedUsers = getUntaggedUsersList();
		mAdditionalTaggedUsers = getNewTaggedUsersList();
		boolean isLoading = addToVolleyRequestQueue(new UpdateTripRequest(getActivity(), this, mUpdateTripListener, mModel,
				mUntaggedUsers, mAdditionalTaggedUsers));
		if (isLoading) {
			showLoadingDialog();
		}
	}

	/**
	 * On a successful update, closes the screen with RESULT_OK.
	 */
	Response.Listener<JSONObject> mUpdateTripListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			dismissLoadingDialog();
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	};

	private ArrayList<UserProfileShort> getUntaggedUsersList() {
		ArrayList<UserProfileShort> result = new ArrayList<UserProfileShort>();
		ArrayList<UserProfileShort> currentTaggedUsers = mModel.getTaggedFriends();
		// Collects friends in the snapshot who are no longer tagged. contains uses equals, and the
		// snapshot holds clones, so matching depends on how UserProfileShort defines equality.
		// Example: snapshot {A,B} and current {B,C} give {A}.
		for (UserProfileShort user : originalTaggedUsers) {
			if (!currentTaggedUsers.contains(user)) {
				result.add(user);
			}
		}
		return result;
	}

	private ArrayList<UserProfileShort> getNewTaggedUsersList() {
		ArrayList<UserProfileShort> result = new ArrayList<UserProfileShort>();
		// Collects the reverse set: current {B,C} against snapshot {A,B} gives {C}.
		for (UserProfileShort user : mModel.getTaggedFriends()) {
			if (!originalTaggedUsers.contains(user)) {
				result.add(user);
			}
		}
		return result;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		// With no HTTP response or no body, only the base handling runs. Otherwise the body bytes
		// are decoded with the platform default charset and the server's message is shown.
		if (error.networkResponse == null || error.networkResponse.data == null) {
			return;
		}
		String errorString = ApiHelper.getErrorMessage(new String(error.networkResponse.data));
		UiUtils.makeLongToast(getActivity(), errorString);
	}

	/**
	 * Start activity that will ask user about a confirmation. For example:
	 * user clicks Leave Trip. Once, this activity returns result OK, we will
	 * really process to leave a trip. Otherwise, nothing happens.
	 * 
	 * @param content
	 *            content for the activity
	 * @param positiveText
	 *            postive button's title for the activity
	 */
	private void showComfirmActivity(String content, String positiveText) {

		// Stored so that onActivityResult can tell which action the positive button meant.
		mPositiveDialogOption = positiveText;
		Intent intent = new Intent(getActivity(), DialogConfirmationActivity.class);
		intent.putExtra("dialog_content", content);
		intent.putExtra("dialog_positive", mPositiveDialogOption);
		// 1102 must match the case in onActivityResult.
		startActivityForResult(intent, 1102);

	}

	private void removeUserByPosition() {
		if (isTripCreationNewMode) {
			// Example: with adapter list [me, A, B] and B at position 2, this removes
			// tagged-friends index 1 and adapter index 2.
			mModel.getTaggedFriends().remove(mUserPosDeleted - 1); // because
																	// the adapter
																	// always
																	// adds
																	// the first
																	// item (the
																	// current
																	// profile
																	// user)
			mTripplerAdapter.getModels().remove(mUserPosDeleted);
			mTripplerAdapter.notifyItemRemoved(mUserPosDeleted);
		} else {
			// In edit mode the adapter was given the tagged-friends list, so the position is used
			// unchanged and only the notify follows.
			isDataChanged = true;
			mModel.getTaggedFriends().remove(mUserPosDeleted); // equal
																// because
																// the
																// adapter
																// only
																// adds
																// the
																// first
																// item
																// when it's
																// in
																// ADD
																// mode.
			mTripplerAdapter.notifyItemRemoved(mUserPosDeleted);
		}
		// Hides the list once only one entry remains.
		if (mTripplerAdapter.getModels().size() == 1) {
			mRecyclerViewTripplers.setVisibility(View.GONE);
		}
	}

	public static boolean isTripCreator(UserProfileShort user) {
		// Always false for a new trip. Otherwise it is true when the user is the trip's owner,
		// read from the shared static model.
		return !isTripCreationNewMode && user.isSame(mModel.getUser());
	}

	/**
	 * This function checks all existing data before leaving. If there are any new data,
	 * user must ask to confirm before leaving.
	 * <p>
	 * Notice that the name is a little bit confusing because if it is in NEW Trip mode,
	 * we must make sure if user has already set any data to proceed.
	 * If it is in EDIT-TRIP mode, we make sure if user makes any changes to data or not
	 * @return TRUE if the user should be asked to save before leaving, otherwise FALSE
	 */
	private boolean needToSaveBeforeLeaving(){
		
		// A flagged change to friends or privacy, or a changed date, counts as unsaved.
		if (isDataChanged || mFlightTimeView.isDataChanged()) {
			return true;
		}
		
		if (isTripCreationNewMode) {
			// A new trip also counts as unsaved once any activity is picked.
			if (mActivitiesView.getSelectedActivityIDs().length > 0) {
				return true;
			}
		}else{
			// A different count means a change. With equal counts, each current id is compared
			// with every original id, and count reaching the original length means it matched
			// none. Example: original {1,2}, current {1,3}: id 1 mismatches once and id 3 twice,
			// so 3 is new and the result is true.
			if (mActivitiesView.getSelectedActivityIDs().length == originalModel.getActivities().length) {
				int count = 0;
				for (int current_id : mActivitiesView.getSelectedActivityIDs()) {
					for (int original_id : originalModel.getActivities()) {
						if (current_id != original_id) {
							count++;
						}
					}
					if (count == originalModel.getActivities().length) {
						return true;
					}else{
						count = 0;
					}
				}
			}else{
				return true;
			}
		}
		return false;
	}

	@Override
	public void onButtonOKClicked(String dialogMessage) {
		// OK on the save-before-leave dialog saves through the same path as the right action
		// button. If validation fails, the screen stays open.
		if (isTripCreationNewMode) {
			if (isDataAvailable())
				addTrip();
		} else {
			if (isDataAvailable())
				updateTrip();
		}
	}

	@Override
	public void onButtonCancelClicked(String dialogMessage) {
		// Cancel discards the edits and closes the screen.
		getActivity().setResult(Activity.RESULT_CANCELED);
		getActivity().finish();
	}

	@Override
	public void onButtonNeutralClicked(String dialogMessage) {
		
	}

	@Override
	public void onDateClicked(View view) {
		// Shows a non-cancelable OK dialog explaining that the dates are locked.
		MessageDialogHelper dialog = MessageDialogHelper.newIntance(MessageDialogHelper.DIALOG_TYPE_OK, "", getString(R.string.edit_trip_date_not_editable));
		dialog.setCancelable(false);
		dialog.setTargetFragment(this,0);
		dialog.show(getFragmentManager(), null);
	}
}
