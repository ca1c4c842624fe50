/*
 * Shows a profile screen, either for the signed-in user or for a person passed in the arguments.
 * With no arguments it shows the application's own profile and asks the platform for location
 * updates. Each fix is reverse-geocoded with a JSON request, the resulting "city, country" is
 * shown, and it is sent in a profile update whose reply is stored application-wide. With
 * arguments, the Parcelable under "DATA_BUNDLE" decides what is drawn. A short profile also
 * triggers a fetch of the full one. onCreateView sets up the views before any data is drawn.
 * onPause removes the location updates, and onResume registers them again.
 */
package com.peldebex.fragment;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Response.Listener;
import com.peldebex.adapter.CarouselImageAdapter;
import com.peldebex.asynctask.GetCurrentLocationTask;
import com.peldebex.helper.LogUtils;
import com.peldebex.helper.MessageDialogHelper;
import com.peldebex.helper.UiHelper;
import com.peldebex.model.Friend;
import com.peldebex.model.UserLocation;
import com.peldebex.model.UserProfile;
import com.peldebex.model.UserProfileShort;
import com.peldebex.request.ApiHelper;
import com.peldebex.request.GetUserRequest;
import com.peldebex.request.UpdateUserProfileRequest;
import com.peldebex.tripple.BaseActivity;
import com.peldebex.tripple.MyVolleySingleton;
import com.peldebex.tripple.R;
import com.peldebex.tripple.SettingsActivity;
import com.peldebex.tripple.TrippleApplication;
import com.peldebex.view.CustomTextView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileFragment extends BaseFragment
		implements Listener<UserProfile>, LocationListener, GetCurrentLocationTask.OnGeocoderFinishedListener,
		MessageDialogHelper.OnCloseDialogListener {

	private CustomTextView tvNameAge;
	private CustomTextView tvCurrentLocation;
	private CustomTextView tvHome;
	private CustomTextView tvInstitution;
	private CustomTextView tvDescription;
	private ViewPager profileImageViewPager;
	private ImageView ivSettings;

	/**
	 * The hosting activity cast in onCreateView, so the host must be a BaseActivity. It is used
	 * for the action bar, request queueing and toasts.
	 */
	private BaseActivity parentAct;
	/**
	 * Replaced by a fresh adapter in updateDataUserProfile, but reused through setDataAndNotify in
	 * updateDataFriend.
	 */
	private CarouselImageAdapter adapter;
	private LocationManager mLocationMng;
	/**
	 * Kept so showMessageDialog does not stack a second dialog while one is already showing.
	 */
	private MessageDialogHelper locationDialog = null;
	private CirclePageIndicator circlePageIndicator;
	/**
	 * Id of the profile currently drawn. It stays null until one of the updateData methods runs,
	 * and placesAction passes it on.
	 */
	private String user_id;

	/**
	 * Working values for mGeoCodingListener. They are reset at the start of every reply with an OK
	 * status.
	 */
	private String city;
	private String country;

	/**
	 * Passed as the minimum distance in metres between location updates.
	 */
	private static final int MIN_DISTANCE_UPDATE = 1000; // 1000m
	/**
	 * 1000 * 60 * 15 = 900000 ms, the minimum time between location updates.
	 */
	private static final int MIN_TIME_INTERVAL_UPDATE = 1000 * 60 * 15; // 15
																		// minute

	OnClickListener placesAction = new OnClickListener() {

		@Override
		public void onClick(View v) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("user_id", user_id);
			UiHelper.startFootprintsFragmentActivity(parentAct, 0, params);
		}
	};

	OnClickListener friendsAction = new OnClickListener() {

		@Override
		public void onClick(View v) {
			UiHelper.startFriendsFragmentActivity(ProfileFragment.this, 0);
		}
	};

	/**
	 * Parses a reply holding a "status" string and a "results" array. Each result lists
	 * "address_components", and each component has a "long_name" and a "types" array.
	 */
	Listener<JSONObject> mGeoCodingListener = new Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			try {
				String status = response.getString("status");
				if (status.equalsIgnoreCase("OK")) {

					JSONArray results = response.getJSONArray("results");
					// Cleared so that a locality or country from an earlier reply cannot leak into
					// this one.
					city = null;
					country = null;

					for (int i = 0; i < results.length(); i++) {

						JSONArray address_components = results.getJSONObject(i).getJSONArray("address_components");

						for (int j = 0; j < address_components.length(); j++) {
							JSONObject component = address_components.getJSONObject(j);

							String long_name = component.getString("long_name");
							JSONArray typeArr = component.getJSONArray("types");
							// Only the first entry of "types" is checked, so a component whose
							// locality or country tag is not first is ignored.
							String type = typeArr.getString(0);

							if (!TextUtils.isEmpty(long_name)) {
								// Locality names are compared with String.compareTo. For example,
								// "Bonn" beats "Berlin" because 'o' (111) is greater than 'e'
								// (101) at index 1. For country, the last one met wins.
								if (type.equalsIgnoreCase("locality")) {
									// Among locality names the greatest by String.compareTo wins.
									if (city == null || long_name.compareTo(city) > 0) {
										city = long_name;
									}
								} else if (type.equalsIgnoreCase("country")) {
									country = long_name;
								}
							}
						}
					}

					// A reply without a locality or a country leaves the view and profile untouched.
					if (city == null || country == null) {
						return;
					}
					tvCurrentLocation.setText(city + ", " + country);

					// The new city and country go to the server. The reply is handled by
					// mUpdateProfileResponseListener.
					MyVolleySingleton.addToRequestQueue(parentAct, new UpdateUserProfileRequest(parentAct, ProfileFragment.this,
							mUpdateProfileResponseListener, null, null, city, country, null, null, null));

				}
			} catch (Exception e) {
				// Any missing key or wrong type ends the parse here, so the view and profile stay
				// as they were.
				LogUtils.printStackTrace(e);
			}

		}

	};

	private Listener<UserProfile> mUpdateProfileResponseListener = new Listener<UserProfile>() {
		@Override
		public void onResponse(UserProfile response) {
			// The server's returned profile replaces the one held by the application.
			TrippleApplication.setUserProfile(response);

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		parentAct = (BaseActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_profile, container, false);
		// initView runs after the content view is set and before any updateData call, since those
		// calls use the views and adapter it creates.
		setContentView(view);
		initView();

		Bundle bundle = getArguments();
		if (bundle != null) {
			parentAct.initCustomActionBar().setTitle(R.string.profile_title)
					.setImageActionLeft(R.drawable.ico_arrow_left_black_selector, parentAct)
					.setImageActionRight(R.drawable.drw_ico_nav_places, placesAction);

			// The Parcelable's type picks how the screen is filled. If it is null or of another
			// type, the fields stay blank from clearData.
			Parcelable data = bundle.getParcelable("DATA_BUNDLE");
			if (data instanceof Friend) {
				updateDataFriend((Friend) data);
			} else if (data instanceof UserProfile) {
				updateDataUserProfile((UserProfile) data);
			} else if (data instanceof UserProfileShort) {
				// Shows the short data at once, then loadData fetches the full profile, and
				// onResponse redraws it.
				UserProfile model = new UserProfile((UserProfileShort) data);
				updateDataUserProfile(model);
				loadData(model.getId());
			}
		} else {
			parentAct.initCustomActionBar().setTitle(R.string.profile_title)
					.setImageActionLeft(R.drawable.drw_ico_nav_friends, friendsAction)
					.setImageActionRight(R.drawable.drw_ico_nav_places, placesAction);
			// Own profile: the left action opens friends instead of going back.
			updateDataUserProfile(TrippleApplication.getUserProfile());
		}
		// Obtained here so that onPause always has a manager to call removeUpdates on.
		mLocationMng = (LocationManager) parentAct.getSystemService(Context.LOCATION_SERVICE);

		// Only the own profile uses location. The last known fix is geocoded right away instead of
		// waiting for the first update.
		if (getArguments() == null) {
			Location bestLocation = getLastLocation();
			if (bestLocation != null) {
				onLocationChanged(bestLocation);
			}
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the own profile screen (no arguments) is redrawn from the signed-in user's profile.
		if (getArguments() == null && TrippleApplication.getUserProfile() != null
				&& TrippleApplication.getUserProfile().isUpdated()) {
			updateDataUserProfile(TrippleApplication.getUserProfile());
			// Clearing the flag keeps the next resume from redrawing the same data.
			TrippleApplication.getUserProfile().setUpdated(false);
		}
		// The own profile registers again for the location updates that onPause removed.
		if (getArguments() == null) {
			// The return value is ignored; the call is made only for its registration of updates.
			getLastLocation();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Updates registered in getLastLocation stop here. They are registered again in onResume.
		mLocationMng.removeUpdates(this);
	}

	@Override
	protected void initView() {
		tvNameAge = (CustomTextView) findViewById(R.id.tv_profile_name_age);
		tvCurrentLocation = (CustomTextView) findViewById(R.id.tv_profile_current_location);
		tvHome = (CustomTextView) findViewById(R.id.tv_profile_hometown);
		tvInstitution = (CustomTextView) findViewById(R.id.tv_profile_institution);
		tvDescription = (CustomTextView) findViewById(R.id.tv_profile_desc);
		profileImageViewPager = (ViewPager) findViewById(R.id.pager_profile_image);
		// clipToPadding false lets neighbouring pages show inside the padding. An offscreen limit
		// of 2 keeps two pages on each side alive.
		profileImageViewPager.setClipToPadding(false);
		profileImageViewPager.setOffscreenPageLimit(2);
		ivSettings = (ImageView) findViewById(R.id.iv_profile_settings);

		// Starts with no images. clearData then blanks the text and hides the settings icon until
		// data arrives.
		adapter = new CarouselImageAdapter(this.getChildFragmentManager(), null);
		profileImageViewPager.setAdapter(adapter);
		circlePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator_profile);
		circlePageIndicator.setViewPager(profileImageViewPager);
		clearData();
	}

	private void updateDataUserProfile(final UserProfile userProfile) {
		if (userProfile != null) {
			tvNameAge.setText(userProfile.getProfileNameAge());
			tvDescription.setText(userProfile.getDescription());
			tvHome.setText(userProfile.getFromLocation() != null ? userProfile.getFromLocation() : "");
			UserLocation currentLoc = userProfile.getCurrentLocation();
			tvCurrentLocation.setText(currentLoc != null ? currentLoc.getCityCountryNameWithComma() : "");
			tvInstitution.setText(userProfile.getInstitution() != null ? userProfile.getInstitution() : "");
			// A new adapter is set for every update rather than refreshing the old one.
			adapter = new CarouselImageAdapter(this.getChildFragmentManager(), userProfile.getProfileImages());
			profileImageViewPager.setAdapter(adapter);

			// The indicator is hidden only for a non-null, empty image array. A null array leaves
			// it visible.
			if (userProfile.getProfileImages() != null && userProfile.getProfileImages().length == 0) {
				circlePageIndicator.setVisibility(View.INVISIBLE);
			} else {
				circlePageIndicator.setVisibility(View.VISIBLE);
			}
			// The settings icon appears only when the shown profile matches the signed-in one.
			// Nothing here hides it again once shown.
			if (userProfile.isSame(TrippleApplication.getUserProfile())) {
				ivSettings.setVisibility(View.VISIBLE);
				ivSettings.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Start Settings activity
						Intent intent = new Intent(getActivity(), SettingsActivity.class);
						// Settings receives the same image URLs the carousel is showing.
						intent.putExtra("profile_image_urls", userProfile.getProfileImages());
						getActivity().startActivity(intent);
						getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
					}
				});
			}
			user_id = userProfile.getId();
		}
	}

	private void updateDataFriend(Friend friend) {

		if (friend != null) {
			// Formats the line as first name, a space, last name, a comma and a space, then the
			// ages value.
			tvNameAge.setText(friend.getFirstName() + " " + friend.getLastName() + ", " + friend.getAges());
			tvDescription.setText(friend.getDescription());
			tvHome.setText(friend.getFromLocation() != null ? friend.getFromLocation() : "");
			UserLocation currentLoc = friend.getCurrentLocation();
			tvCurrentLocation.setText(currentLoc != null ? currentLoc.getCityCountryNameWithComma() : "");
			tvInstitution.setText(friend.getInstitution() != null ? friend.getInstitution() : "");

			adapter.setDataAndNotify(friend.getProfileImages());

			// The indicator is hidden for an empty image array but never made visible again in
			// this method.
			if (friend.getProfileImages().length == 0) {
				circlePageIndicator.setVisibility(View.INVISIBLE);
			}
			user_id = friend.getId();
		}
	}

	private void clearData() {
		tvNameAge.setText("");
		tvDescription.setText("");
		tvHome.setText("");
		tvCurrentLocation.setText("");
		tvInstitution.setText("");
		adapter.setDataAndNotify(null);
		ivSettings.setVisibility(View.INVISIBLE);
	}

	/**
	 * Has a side effect: it registers this fragment for location updates. The network provider is
	 * tried first. GPS is registered only when the network gave no last known fix or is disabled.
	 * It returns null when no provider is on, when no fix is known, or when any exception, such as
	 * a missing location permission, is logged.
	 */
	private Location getLastLocation() {
		Location lastLocation = null;
		try {
			boolean isGPSEnabled = mLocationMng.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetworkEnabled = mLocationMng.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// With both providers off, nothing is registered and the user is asked to open
			// location settings.
			if (!(isGPSEnabled || isNetworkEnabled)) {
				showMessageDialog();
			} else {
				if (isNetworkEnabled) {
					mLocationMng.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_INTERVAL_UPDATE,
							MIN_DISTANCE_UPDATE, this);
					if (mLocationMng != null) {
						lastLocation = mLocationMng.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					}
				}
				if (isGPSEnabled) {
					if (lastLocation == null) {
						mLocationMng.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_INTERVAL_UPDATE,
								MIN_DISTANCE_UPDATE, this);
						if (mLocationMng != null) {
							lastLocation = mLocationMng.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						}
					}
				}
			}
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}
		return lastLocation;
	}

	/**
	 * A new dialog is built only when none is showing. Setting this fragment as target links the
	 * dialog to the close-dialog listener implemented here.
	 */
	private void showMessageDialog() {
		if (locationDialog == null || !locationDialog.isShowing()) {
			locationDialog = MessageDialogHelper.newIntance(MessageDialogHelper.DIALOG_TYPE_YES_NO,
					"", getResources().getString(R.string.settings_location_service));
			locationDialog.setCancelable(false);
			locationDialog.setTargetFragment(ProfileFragment.this, -1);
			locationDialog.show(getFragmentManager(), null);
		}
	}

	private void loadData(String userId) {
		// The loading dialog is shown only when the request was actually queued.
		boolean isLoading = MyVolleySingleton.addToRequestQueue(getActivity(),
				new GetUserRequest(getActivity(), this, this, userId));
		if (isLoading) {
			showLoadingDialog();
		}
	}

	@Override
	public void onResponse(UserProfile response) {
		dismissLoadingDialog();
		updateDataUserProfile(response);
	}

	@Override
	public void onLocationChanged(Location location) {
		getReverseGeoCoding(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
		UiHelper.makeShortToast(parentAct, "Enabled new provider " + provider);
	}

	@Override
	public void onProviderDisabled(String provider) {
		UiHelper.makeShortToast(parentAct, "Disabled provider " + provider);
	}

	@Override
	public void onGeocoderFinished(String city, String country) {

		tvCurrentLocation.setText(city + ", " + country);
		MyVolleySingleton.addToRequestQueue(
				parentAct,
				new UpdateUserProfileRequest(parentAct, ProfileFragment.this, mUpdateProfileResponseListener, null, null,
						city, country, null, null, null));
	}

	@Override
	public void onButtonOKClicked(String dialogMessage) {
		// OK in the location dialog opens the system's location source settings.
		parentAct.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	@Override
	public void onButtonCancelClicked(String dialogMessage) {
	}

	@Override
	public void onButtonNeutralClicked(String dialogMessage) {
	}

	private void getReverseGeoCoding(String lat, String lng) {
		// Latitude and longitude travel as decimal strings made by String.valueOf(double).
		MyVolleySingleton.addToRequestQueue(parentAct, ApiHelper.getGeoNameJsonRequest(this, mGeoCodingListener, lat, lng));
	}
}
