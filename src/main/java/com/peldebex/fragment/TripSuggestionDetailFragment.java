package com.peldebex.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.peldebex.adapter.TripSuggestionViewHolder;
import com.peldebex.helper.LogUtils;
import com.peldebex.helper.MessageDialogHelper;
import com.peldebex.helper.UiHelper;
import com.peldebex.model.FavStateResponse;
import com.peldebex.model.LikeStateResponse;
import com.peldebex.model.TripSuggestion;
import com.peldebex.request.DeleteSuggestionRequest;
import com.peldebex.request.PostJsonSuggestionFavouriteRequest;
import com.peldebex.request.PostJsonSuggestionLikeRequest;
import com.peldebex.tripple.BaseActivity;
import com.peldebex.tripple.MyVolleySingleton;
import com.peldebex.tripple.R;
import com.peldebex.view.CustomAvatar;
import com.peldebex.view.CustomTextView;

import java.util.HashMap;

import org.json.JSONObject;

public class TripSuggestionDetailFragment extends BaseFragment
		implements View.OnClickListener, MessageDialogHelper.OnCloseDialogListener {

	@InjectView(R.id.suggestion_niv_map)
	NetworkImageView mNivMap;

	@InjectView(R.id.suggestion_tv_description)
	TextView mTvDescription;

	@InjectView(R.id.layout_suggestion_item)
	View mLayoutSuggestionItem;

	@InjectView(R.id.view_suggestion_avatar)
	CustomAvatar customAvatar;

	@InjectView(R.id.tv_suggestion_like)
	CustomTextView tvLike;

	private TripSuggestionViewHolder mTripSuggestionViewHolder;

	private TripSuggestion mModel;

	/**
	 * Snapshots taken once in initData and compared only when the left arrow is clicked.
	 */
	private boolean originalFavState;
	private boolean originalLikeState;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Starts with the right icon hidden and the activity handling the left arrow; initData
		// replaces both when arguments are present.
		getParentCustomActionBar()
				.reset()
				.setImageActionLeft(
						R.drawable.ico_arrow_left_black_selector,
						(BaseActivity) getActivity())
				.setImageActionRight(R.drawable.ico_nav_favourite_selector,
						this).getImgActionRight().setVisibility(View.INVISIBLE);

		setContentView(inflater.inflate(
				R.layout.fragment_trip_suggestion_detail, container, false));

		initView();
		initData();
		return getContentView();
	}

	@Override
	protected void initView() {
		super.initView();

		// Lifts the line limit so the detail screen shows the whole content text.
		TextView tvContent = (TextView) mLayoutSuggestionItem
				.findViewById(R.id.tv_suggestion_content);
		tvContent.setMaxLines(Integer.MAX_VALUE);
		mTripSuggestionViewHolder = new TripSuggestionViewHolder(
				mLayoutSuggestionItem, null, false);
		mTripSuggestionViewHolder.initView();
		mTripSuggestionViewHolder.hideOptions();

		mNivMap.setOnClickListener(this);
		customAvatar.setOnClickListener(this);
		tvLike.setOnClickListener(this);

	}

	@Override
	protected void initData() {
		super.initData();
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Assumes the arguments also carry the FRAGMENT_PARAMS map, since params is
			// dereferenced without a check.
			mModel = bundle.getParcelable("DATA_BUNDLE");

			originalFavState = mModel.isFavState();
			originalLikeState = mModel.isLikeState();

			@SuppressWarnings("unchecked")
			HashMap<String, String> params = (HashMap<String, String>) bundle
					.getSerializable("FRAGMENT_PARAMS");

			getParentCustomActionBar().setTitle(params.get("DATA_TITLE"));

			String canFav = params.get("CAN_FAVOURITE");
			// The left arrow comes to this fragment in every case, so a changed like or favourite
			// goes back to the caller as result 6.
			getParentCustomActionBar().setImageActionLeft(
					R.drawable.ico_arrow_left_black_selector, this);
			if ("YES".equals(canFav)) {
				getParentCustomActionBar()
						.setImageActionRight(
								R.drawable.ico_nav_favourite_selector, this)
						.getImgActionRight().setSelected(mModel.isFavState());
			} else if (mModel.isTodoOnly()) {
				getParentCustomActionBar().setImageActionRight(
						R.drawable.ico_nav_close_black_selector, this);
			} else {
				getParentCustomActionBar().getImgActionRight().setVisibility(
						View.INVISIBLE);
			}

			updateData();
		}
	}

	/**
	 * A null model clears the description and the holder so no stale suggestion stays on screen.
	 */
	private void updateData() {
		if (mModel != null) {
			LogUtils.i("updateData: " + mModel);
			mNivMap.setImageUrl(mModel.getImage(), MyVolleySingleton
					.getInstance(getActivity()).getImageLoader());

			mTripSuggestionViewHolder.onBind(mModel);
			mTvDescription.setText(mModel.getAddress());
		} else {
			mTvDescription.setText("");
			mTripSuggestionViewHolder.onBind(null);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left_actionbar:
			// Example: favourite starts false, is toggled to true and like is unchanged, so the
			// edited model is returned. Toggling back to false leaves both equal to the snapshot,
			// and no result is set.
			if (mModel.isFavState() != originalFavState
					|| mModel.isLikeState() != originalLikeState) {
				Intent intent = new Intent();
				intent.putExtra("DATA_BUNDLE", mModel);
				getActivity().setResult(UiHelper.RESULT_TRIP_SUGGESTION_EDIT, intent);
			}
			getActivity().finish();
			break;
		case R.id.iv_right_actionbar:
			if (!mModel.isTodoOnly()) {
				favouriteSuggestion(mModel);
			} else {
				deleteSuggestion(mModel.getId());
			}

			break;
		case R.id.suggestion_niv_map:
			// Create a Uri from an intent string. Use the result to create an
			// Intent.
			String uriBegin = "geo:" + mModel.getLat() + ","
					+ mModel.getLng();
			String query = mModel.getLat() + "," + mModel.getLng()
					+ "(" + mModel.getAddress() + ")";
			String encodedQuery = Uri.encode(mModel.getAddress());
			String uriString = uriBegin + "?q=" + encodedQuery + "&z=17";
			Uri uri = Uri.parse(uriString);
			Intent mapIntent = new Intent(android.content.Intent.ACTION_VIEW,
					uri);
			startActivity(mapIntent);
			break;
		case R.id.view_suggestion_avatar:
			// Request code 0 is passed with the suggestion's author.
			UiHelper.startProfileFragmentActivity(this,
					0, mModel.getUser());
			break;
		case R.id.tv_suggestion_like:
			likeSuggestion(mModel);
			break;
		default:
			break;
		}
	}

	private void deleteSuggestion(String suggestionId) {
		// The loading dialog is shown only when the request was queued. The success listener
		// dismisses it, then finishes the activity with the delete result code.
		boolean isRequetSent = addToVolleyRequestQueue(new DeleteSuggestionRequest(
				getActivity(),
				TripSuggestionDetailFragment.this,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						dismissLoadingDialog();
						UiHelper.makeShortToast(
								getActivity(),
								getResources().getString(R.string.success));
						getActivity().setResult(TripDetailsFragment.DELETE_TODO_SUGGESTION_RESULT_CODE);
						getActivity().finish();
					}
				}, suggestionId));

		if (isRequetSent) {
			showLoadingDialog(R.string.deleting);
		}
	}

	private void favouriteSuggestion(final TripSuggestion model) {

		// Asks for the opposite of the current state, then takes the server's answer as the truth.
		// The icon changes only when that answer differs from the local state.
		boolean isRequetSent = addToVolleyRequestQueue(new PostJsonSuggestionFavouriteRequest(
				getActivity(), TripSuggestionDetailFragment.this,
				new Response.Listener<FavStateResponse>() {

					@Override
					public void onResponse(FavStateResponse favStateResponse) {
						dismissLoadingDialog();
						if (mModel.isFavState() != favStateResponse
								.isFavState()) {
							mModel.setFavState(favStateResponse.isFavState());
							getParentCustomActionBar()
									.getImgActionRight()
									.setSelected(
											TripSuggestionDetailFragment.this.mModel
													.isFavState());
							// The "added to do" prompt appears only on becoming a favourite, not
							// on removal.
							if (mModel.isFavState()) {
								promptUser();
							}
						}
					}

				}, model.getId(), !model.isFavState()));

		if (isRequetSent) {
			showLoadingDialog(R.string.saving);
		}

	}

	private void likeSuggestion(final TripSuggestion model) {
		boolean isRequetSent = addToVolleyRequestQueue(new PostJsonSuggestionLikeRequest(
				getActivity(), TripSuggestionDetailFragment.this,
				new Response.Listener<LikeStateResponse>() {

					@Override
					public void onResponse(LikeStateResponse response) {
						dismissLoadingDialog();
						// Keeps the count in step with the state: likes 4 and a liked response
						// give 5. A response equal to the current state leaves both unchanged.
						if (mModel.isLikeState() != response.isLikeState()) {
							mModel.setLikeState(response.isLikeState());
							mModel.setLikes(mModel.getLikes()
									+ (response.isLikeState() ? 1 : -1));

						}
						// Rebinds even when nothing changed, so the holder always shows the
						// model's current like state.
						mTripSuggestionViewHolder.onBind(mModel);

					}
				}, model.getId(), !model.isLikeState()));

		if (isRequetSent)
			showLoadingDialog();
	}

	private void promptUser() {
		MessageDialogHelper dialog = MessageDialogHelper
				.newIntance(
						MessageDialogHelper.DIALOG_TYPE_OK,
						"",
						getResources().getString(
								R.string.added_to_do));
		dialog.setCancelable(true);
		// Target fragment makes the dialog's button callbacks come back to this fragment.
		dialog.setTargetFragment(TripSuggestionDetailFragment.this, -1);
		dialog.show(getFragmentManager(), null);
	}

	/**
	 * The OK dialog needs no follow-up, so all three callbacks do nothing.
	 */
	@Override
	public void onButtonOKClicked(String message) {
	}

	@Override
	public void onButtonCancelClicked(String message) {
	}

	@Override
	public void onButtonNeutralClicked(String message) {
	}
}
