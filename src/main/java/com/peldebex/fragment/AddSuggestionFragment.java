/*
 * Lets the user pick a place on a map, tag it with activities and a description, and post it as a
 * suggestion for a trip. The trip and its title come from the fragment arguments. Once the map is
 * ready, the title is looked up to centre the camera. Choosing an autocomplete entry fetches that
 * place's coordinates, drops a marker and fills the place text. Posting checks the form, snapshots
 * the map, uploads the snapshot, posts the suggestion with the image URL, fetches the stored
 * suggestion by id and returns it as the activity result. Both coordinate listeners write the same
 * lat and lng fields, so the posted position comes from whichever response arrived last.
 */
package com.peldebex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.peldebex.adapter.GooglePlacesAdapter;
import com.peldebex.adapter.MapPopupAdapter;
import com.peldebex.adapter.OnItemClickListener;
import com.peldebex.asynctask.UploadImageAsyncTask;
import com.peldebex.helper.GeoCoderHelper;
import com.peldebex.helper.LogUtils;
import com.peldebex.helper.MessageDialogHelper;
import com.peldebex.helper.UiHelper;
import com.peldebex.helper.Utils;
import com.peldebex.model.FavStateResponse;
import com.peldebex.model.Trip;
import com.peldebex.model.TripActivityModel;
import com.peldebex.model.TripSuggestion;
import com.peldebex.request.ApiHelper;
import com.peldebex.request.GetSingleSuggestionRequest;
import com.peldebex.request.PostJsonSuggestionFavouriteRequest;
import com.peldebex.request.PostTripSuggestionRequest;
import com.peldebex.tripple.BaseActivity;
import com.peldebex.tripple.R;
import com.peldebex.view.ActivitiesView;
import com.peldebex.view.CustomInputView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The error listener passed as this to requests is not declared here, so it comes from
 * BaseFragment.
 */
public class AddSuggestionFragment extends BaseFragment implements View.OnClickListener,
		OnMapReadyCallback, AdapterView.OnItemClickListener, UploadImageAsyncTask.OnPostUploadImageExecute<String>,
		MessageDialogHelper.OnCloseDialogListener, OnItemClickListener<TripActivityModel> {

    public static final String TYPE_SUGGESTION_KEY = "suggestion_type";
    public static final String TYPE_SUGGESTION_NORMAL = "normal";
    public static final String TYPE_SUGGESTION_TODO = "todo";

	// WIDGETS
	@InjectView(R.id.iv_add_suggestion_transparent)
	protected ImageView mIvTransparent;
	@InjectView(R.id.layout_search_place_holder)
	protected FrameLayout mLayoutPlaceHolder;
	@InjectView(R.id.tv_add_suggestion_name_address)
	protected TextView mTvPlace;
	@InjectView(R.id.actv_search_box)
	protected AutoCompleteTextView mSearchBox;
	@InjectView(R.id.view_activities)
	protected ActivitiesView mActivitiesView;
	@InjectView(R.id.view_add_suggestion_description)
	protected CustomInputView mViewDescriptions;
	@InjectView(R.id.sv_add_suggestion_layout)
	protected ScrollView mSvMainLayout;

	/**
	 * Found through the child fragment manager in onViewCreated, not injected.
	 */
	protected SupportMapFragment mMapFragment;

	// FIELDS
	private boolean todoOnly = false;
	/**
	 * These hold the coordinates of the latest OK place-details response, from either listener.
	 * They stay 0 until one arrives.
	 */
	private double lat, lng;
	private String mTitle;
	/**
	 * The description of the chosen autocomplete entry. It becomes the marker title and the prefix
	 * of the place text.
	 */
	private String mSuggestionLocationName;
	private Trip mTrip;
	private TripSuggestion mSuggestion;
	/**
	 * Set by isSuggestionReadyToPost to the message for the first check that failed. The error
	 * dialog shows it.
	 */
	private String mPromptMessage;
	private GooglePlacesAdapter mAdapter;
	/**
	 * Assigned in onMapReady. Marker and snapshot code relies on the map being ready first.
	 */
	private GoogleMap mMap;

    //============================================================================================
    // LIFECYCLE
    //============================================================================================



    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        // The left arrow is handled by the activity. The right favourite image and the right post
        // text both route to onClick here.
        getParentCustomActionBar()
                .reset()
                .setImageActionLeft(R.drawable.ico_arrow_left_black_selector,(BaseActivity) getActivity())
                .setImageActionRight(R.drawable.ico_nav_favourite_selector, this)
                .setTextActionRight(null, R.string.post, this);

        // Only the post text shows on the right. The favourite branch in onClick is therefore
        // unreachable through the bar until this view is made visible.
        getParentCustomActionBar().getImgActionRight().setVisibility(View.GONE);

		View view = inflater.inflate(R.layout.fragment_add_suggestion, container, false);
        // The view is stored before initView and initData run, and it is read back through
        // getContentView for the return value.
        setContentView(view);

		initView();
        initData();

		return getContentView();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The map fragment is nested in this fragment's layout, so the child manager is the one
		// that finds it. getMapAsync calls onMapReady later.
		mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(
				R.id.map_fragment);
		mMapFragment.getMapAsync(this);
	}



	//===========================================================================================================
	// IMPLEMENT METHODS
	//===========================================================================================================

	@Override
	protected void initView() {
		super.initView();

		// Init GooglePlaceAdapter to load drop-down data on searching
		// places
		mAdapter = new GooglePlacesAdapter(getActivity());
		// The adapter fills the dropdown while typing. A pick goes to onItemClick(AdapterView,
		// View, int, long).
		mSearchBox.setAdapter(mAdapter);
		mSearchBox.setOnItemClickListener(this);

		// At most three activities can be selected. Taps arrive at onItemClick(View,
		// TripActivityModel, int).
		mActivitiesView.setSelectedLimit(3);
		mActivitiesView.setOnItemClickListener(this);

		// Clear place name, address after creating
		mTvPlace.setText("");

		// Enable transparent TouchListener to conflict between Map gesture and
		// ScrollView
		mIvTransparent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The transparent image lies over the map. Claiming the gesture from the
				// ScrollView lets vertical drags pan the map instead of scrolling the page.
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Disallow ScrollView to intercept touch events.
					mSvMainLayout.requestDisallowInterceptTouchEvent(true);
					// Returning false leaves DOWN unconsumed, so the map underneath still receives
					// it.
					return false;

				case MotionEvent.ACTION_UP:
					// Allow ScrollView to intercept touch events.
					mSvMainLayout.requestDisallowInterceptTouchEvent(false);
					// UP is consumed after the ScrollView regains interception.
					return true;
				case MotionEvent.ACTION_MOVE:
					mSvMainLayout.requestDisallowInterceptTouchEvent(true);
					return false;

				}

				// Any other action, a cancel for example, is consumed and leaves the intercept
				// flag as it was last set.
				return true;
			}
		});

		// Set OnclickListener for mLayoutPlaceHolder
		mLayoutPlaceHolder.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();

		// Init new Suggestion instance
		mSuggestion = new TripSuggestion();

		// Check passed bundle
		Bundle bundle = getArguments();
		if (bundle != null) {
			mTrip = bundle.getParcelable("DATA_BUNDLE");

			@SuppressWarnings("unchecked")
			HashMap<String, String> param = (HashMap<String, String>) bundle
					.getSerializable("FRAGMENT_PARAMS");
			// The title is shown in the action bar and is also the query that GetTripLocationTask
			// uses to position the map.
			mTitle = param.get("DATA_TITLE");
			getParentCustomActionBar().setTitle(mTitle);
			todoOnly = param.get(TYPE_SUGGESTION_KEY).equalsIgnoreCase(TYPE_SUGGESTION_TODO);

		}

	}

	//==================================================================================================//
	// LISTENERS
	//==================================================================================================//

	@Override
	public void onMapReady(GoogleMap map) {
		// Disable MyLoactionButton default.
		map.getUiSettings().setMyLocationButtonEnabled(false);
		// The map is stored before the task starts because the trip listener animates mMap.
		mMap = map;

		// Set location based on trip's title.
		new GetTripLocationTask().execute(mTitle);

		// Added custom drawing PopupAdapter.
		map.setInfoWindowAdapter(new MapPopupAdapter(getActivity().getLayoutInflater()));

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// The post text hides the keyboard. If the form is complete, it starts the snapshot,
		// upload and post chain. Otherwise it shows mPromptMessage.
		case R.id.tv_right_actionbar:
			UiHelper.hideKeyboard(getActivity(), v);
			if (isSuggestionReadyToPost()) {
				takeMapScreenshotAndPostSuggestion();
			} else {
				// Show Error Dialog.
				MessageDialogHelper dialog = MessageDialogHelper.newIntance(
						MessageDialogHelper.DIALOG_TYPE_OK, "", mPromptMessage);
				// Targeting this fragment routes the dialog's buttons to the onButton callbacks
				// below, which do nothing.
				dialog.setTargetFragment(this, -1);
				dialog.show(getFragmentManager(), null);
			}
			break;

		case R.id.iv_right_actionbar:
			// This acts on the in-memory mSuggestion created in initData.
			favouriteSuggestion(mSuggestion);
			break;

		case R.id.layout_search_place_holder:
			// When the dummy layout clicked, hide it, set focus back to
			// autocompletetextview, show the keyboard.
			mLayoutPlaceHolder.setVisibility(View.INVISIBLE);
			mSearchBox.requestFocus();
			UiHelper.showKeyboard(mSearchBox);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// Description and reference are read by position from the adapter before the box is
		// cleared.
		try {

			// Get Name & Address by position (for title of Map Marker)
			mSuggestionLocationName = ((GooglePlacesAdapter) adapter.getAdapter())
					.getSelectedItemDes(position);

			// Get place reference
			String reference = ((GooglePlacesAdapter) adapter.getAdapter())
					.getSelectedItemRef(position);

			// Init
			mSearchBox.setText("");
			// After a pick the box is cleared and covered again. The details request then places
			// the marker and fills the place text.
			mLayoutPlaceHolder.setVisibility(View.VISIBLE);
			UiHelper.hideKeyboard(getActivity(), mSearchBox);
			// Get Latitude & Longitude from API
			getSelectedItemLatLng(reference, mLatLngSuggestionListener);

		} catch (JSONException e) {
			// If the adapter lookup fails, the trace is printed and no details request is sent.
			e.printStackTrace();
		}
	}

	//=========================================================================================================
	// LISTENERS FOR NETWORK AND HANDLER
	//=========================================================================================================

	// Listens if getting double value {Latitude and Longitude} successful
	private Response.Listener<JSONObject> mLatLngSuggestionListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			try {
				// Any status other than OK leaves lat, lng, the marker and the place text
				// unchanged.
				if (response.getString("status").equalsIgnoreCase("OK")) { // to check
																			// status of
																			// services
																			// is being
																			// used.
					JSONObject result = response.getJSONObject("result");

					// Get LatLng
					JSONObject loc = result.getJSONObject("geometry").getJSONObject("location");
					// These writes overwrite the shared coordinates that onPostUploadImageExecute
					// later posts.
					lat = loc.getDouble("lat");
					lng = loc.getDouble("lng");

					// Get address
					String address = result.getString("formatted_address");
					// Add marker to map
					addMarkerToMap(address, lat, lng);

					// Set value to textview
					mTvPlace.setText(mSuggestionLocationName + " " + address);
				}

			} catch (JSONException e) {
				LogUtils.e("GPlaces", "Cannot process JSON results", e);
			}
		}
	};

	// Listens if getting double value {Latitude and Longitude} successful
	private Response.Listener<JSONObject> mLatLngTripListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			try {
				// Same parsing as the suggestion listener, but the result only centres the camera.
				// No marker is added and the place text stays empty.
				if (response.getString("status").equalsIgnoreCase("OK")) { // to check
																			// status of
																			// services
																			// is being
																			// used.
					JSONObject result = response.getJSONObject("result");

					// Get LatLng
					JSONObject loc = result.getJSONObject("geometry").getJSONObject("location");
					lat = loc.getDouble("lat");
					lng = loc.getDouble("lng");

					// Zoom level 17 matches addMarkerToMap, so trip and place views look alike.
					LatLng selectedDestination = new LatLng(lat, lng);
					// set current location is being used to show on the map
					mMapFragment.getMap().setMyLocationEnabled(true);

					// Move the screen to selected position, zoom to level {17}
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(selectedDestination, 17));

				}

			} catch (JSONException e) {
				LogUtils.e("GPlaces", "Cannot process JSON results", e);
			}
		}
	};

	//============================================================================================
	// METHOD
	//============================================================================================

	// GET LATITUDE & LONGITUDE USING GOOGLE PLACE API
	private void getSelectedItemLatLng(String reference, Response.Listener<JSONObject> listener) {

		// Create JsonObjectRequest
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(
				ApiHelper.getLatLngDetailsUrl(reference), listener, this);

		// Add JsonObjectRequest to the RequestQueue
		addToVolleyRequestQueue(jsObjRequest);

	}

	// Move the map to the selected location and mark it with its name and address
	private void addMarkerToMap(String address, double lat, double lng) {

		// Each pick adds another marker. Earlier markers stay on the map.
		LatLng selectedDestination = new LatLng(lat, lng);

		mMapFragment.getMap().setMyLocationEnabled(true);
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(selectedDestination, 17));

		// Draw marker center of map screen

		MarkerOptions mOptions = new MarkerOptions().snippet(address).title(mSuggestionLocationName)
				.position(selectedDestination);
		// The info window is drawn by the MapPopupAdapter set in onMapReady. It opens at once with
		// title and snippet.
		Marker mapMarker = mMap.addMarker(mOptions);
		mapMarker.showInfoWindow();

	}

	//=============================================================================================
	// ASYNC TASK & LISTENER
	//=============================================================================================
	
	//Upload screenshot image
	private void uploadLocalImage(String imageFullPath, String imageCropPath,int position) {
		// The upload starts only when online. Otherwise the user is prompted, the uploading
		// dialog is dismissed and nothing is posted.
		if (UiHelper.checkOnlineAndPromptIfNot(getActivity())) {
			// The caller passes an empty crop path and position -1. The result arrives in
			// onPostUploadImageExecute.
			new UploadImageAsyncTask(this, true,position).execute(imageFullPath, imageCropPath);
		} else {
			dismissLoadingDialog();
		}
	}
	
	//Take screenshot map then post suggestions
	private void takeMapScreenshotAndPostSuggestion() {
		// The uploading dialog stays up through the snapshot and the upload. Each failure path
		// dismisses it.
		showLoadingDialog(R.string.uploading);
		GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
			@Override
			public void onSnapshotReady(Bitmap snapshot) {
				try {
					// The bitmap is written to a file so the upload task can read it by path.
					String realPath = Utils.createImageFile(snapshot);
					uploadLocalImage(realPath,"",-1);
				} catch (IOException e) {
					e.printStackTrace();
					// If the file cannot be written, nothing is uploaded or posted.
					dismissLoadingDialog();
				}
			}
		};
		// The snapshot is taken asynchronously, and the callback runs once the bitmap is ready.
		mMap.snapshot(callback);
	}

	@Override
	public void onPostUploadImageExecute(String url, Exception exception, int position,Bitmap bmCropped) {
		// Swaps the uploading dialog for the posting dialog. The posting dialog is dismissed only
		// once the returned suggestion arrives. A failed upload posts nothing.
		dismissLoadingDialog();
		if (exception != null) {
			UiHelper.makeShortToast(getActivity(), R.string.upload_failure_title);
			return;
		}
		showLoadingDialog(R.string.posting);
		
		//Setting data to Object
		TripSuggestion suggestion = new TripSuggestion();
		// Fields are read from the widgets when the upload finishes, not when post was tapped. The
		// address is the combined name-and-address text.
		suggestion.setActivities(mActivitiesView.getSelectedActivityIDs());
		suggestion.setAddress(mTvPlace.getText().toString());
		suggestion.setLat(lat);
		suggestion.setLng(lng);
		suggestion.setImage(url);
		suggestion.setContent(mViewDescriptions.getText());
        suggestion.setTodoOnly(todoOnly);
		
		// The suggestion is posted under the trip's id. The reply carries only the new id, which
		// is used to fetch the full suggestion.
		addToVolleyRequestQueue(new PostTripSuggestionRequest(getActivity(), this,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// If the reply has no id, the trace is printed and nothing is fetched.
							getReturnedSuggestion(response.getString("id"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, mTrip.getId(), suggestion));

	}

	//Get suggestion from server base on suggestion id on response
	private void getReturnedSuggestion(String suggestionId) {
		addToVolleyRequestQueue(new GetSingleSuggestionRequest(getActivity(), this,
				new Response.Listener<TripSuggestion>() {

					@Override
					public void onResponse(TripSuggestion returnedSuggestion) {
						// The fetched suggestion goes back under DATA_BUNDLE with RESULT_OK, and
						// the activity closes.
						dismissLoadingDialog();
						Intent intent = new Intent();
						intent.putExtra("DATA_BUNDLE", returnedSuggestion);
						getActivity().setResult(Activity.RESULT_OK, intent);
						UiHelper.makeLongToast(getActivity(), "Suggestion added successfully!");
						getActivity().finish();
					}
				}, suggestionId));
	}

	//RETURN A BOOLEAN TO CHECK IF THE SUGGESTION IS READY TO POST TO SERVER
	private boolean isSuggestionReadyToPost() {
		// Checks run in order: place text, then activities, then description, and the first one
		// that fails sets the message. For example, with a place chosen but no activity, the
		// message is the choose_activity string.
		if (TextUtils.isEmpty(mTvPlace.getText())) {
			mPromptMessage = getString(R.string.choose_place);
			return false;
		} else if (mActivitiesView.getSelectedActivityIDs().length == 0) {
			mPromptMessage = getString(R.string.choose_activity);
			return false;
		}

		else if (TextUtils.isEmpty(mViewDescriptions.getText())) {
			mPromptMessage = getString(R.string.enter_desc);
			return false;
		} else
			return true;

	}

	// ==============================================================================================
	// INNER CLASS
	// ==============================================================================================

	public class GetTripLocationTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// The trip title is sent as an autocomplete query, and only the first prediction is
			// used.
			List<JSONObject> returnedResults = GeoCoderHelper.getGooglePlacesAutoComplete(params[0]);

			// With no predictions, onPostExecute receives null and the map keeps its default
			// position.
			return returnedResults.size() > 0 ? returnedResults.get(0) : null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (result != null) {
				try {
					String reference = result.getString("reference");
					// The trip listener only centres the camera and leaves the place unset.
					getSelectedItemLatLng(reference, mLatLngTripListener);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

    @Override
    public void onButtonOKClicked(String dialogMessage) {
        //Nothing to change.
    }

    @Override
    public void onButtonCancelClicked(String dialogMessage) {
        //Nothing to change.

    }

    @Override
    public void onButtonNeutralClicked(String dialogMessage) {
        //Nothing to change.

    }

    @Override
    public void onItemClick(View view, TripActivityModel data, int position) {
        // Tapping an activity while the description is empty waits 300 ms, scrolls to the bottom
        // and focuses the description. With text already present, nothing happens.
        if (TextUtils.isEmpty(mViewDescriptions.getText())) {
            mSvMainLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSvMainLayout.fullScroll(View.FOCUS_DOWN);
                    mViewDescriptions.requestEdittextFocus();
                }
            }, 300);
        }
    }

	private void favouriteSuggestion(final TripSuggestion model) {
		// The request asks for the inverse of the current state. addToVolleyRequestQueue returns
		// whether the request was queued, and the saving dialog appears only then.
		boolean isCallingFavSuggestionRequest = addToVolleyRequestQueue(new PostJsonSuggestionFavouriteRequest(getActivity(),
		    this, new Response.Listener<FavStateResponse>() {

			    @Override
			    public void onResponse(FavStateResponse response) {
			    	dismissLoadingDialog();
				    // Only a real change updates the model, the icon's selected state and the
				    // result code.
				    if (model.isFavState() != response.isFavState()) {
					    model.setFavState(response.isFavState());
					    getParentCustomActionBar().getImgActionRight().setSelected(mSuggestion.isFavState());
						// Only the result code is set, with no data intent.
						getActivity().setResult(UiHelper.RESULT_FAV_STATE_CHANGED);
				    }
			    }
		    }, model.getId(), !model.isFavState()));
		if(isCallingFavSuggestionRequest){
			showLoadingDialog(R.string.saving);
		}
	}
}
