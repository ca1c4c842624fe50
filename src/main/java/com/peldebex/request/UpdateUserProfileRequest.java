/*
 * Sends a partial profile update with a PUT to the same profile URL that GetUserProfileRequest
 * reads. The constructor turns the arguments into one JSON object and leaves out any field passed
 * as null, then stores the result as a string for getBody. When the reply arrives, the raw JSON is
 * saved through PreferenceHelper first and then mapped onto UserProfile with Gson.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.peldebex.helper.LogUtils;
import com.peldebex.helper.PreferenceHelper;
import com.peldebex.model.Notifications;
import com.peldebex.model.UserProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserProfileRequest extends BaseRequest2<UserProfile> {

	/**
	 * This stays null if building the JSON throws; getBodyContentType then falls back to the
	 * superclass type.
	 */
	private String body;

	/**
	 * These are the wire names of the body fields. The home argument is sent under from_location,
	 * and city and country are nested inside current_location.
	 */
	private static final String HOME_KEY = "from_location";
	private static final String CURRENT_LOCATION_KEY = "current_location";
	private static final String CURRENT_CITY_KEY = "city";
	private static final String CURRENT_COUNTRY_KEY = "country";
	private static final String INSTITUTION_KEY = "institution";
	private static final String DESCRIPTION_KEY = "description";
	private static final String NOTIFICATIONS_KEY = "notifications";
	private static final String ASK_KEY = "ask";
	private static final String TRIPS_KEY = "trips";
	private static final String FRIENDS_KEY = "friends";
	private static final String CHAT_KEY = "chat";
	private static final String PROFILE_IMAGES_KEY = "profile_images";

	public UpdateUserProfileRequest(
			Context context,
			Response.ErrorListener errorListener,
			Response.Listener<UserProfile> listener, 
			Notifications notificationStates,
			String home, 
			String city, 
			String country,
			String institution,
			String description, 
			ArrayList<String> profileImages) {
		super(
				Request.Method.PUT, 
				context, 
				ApiHelper.getUserProfileUrl(), 
				errorListener,
				listener);

		JSONArray jaProfileImages = new JSONArray();
		JSONObject joNotifications = new JSONObject();
		JSONObject joCurrentLocation = new JSONObject();
		JSONObject jo = new JSONObject();

		try {
			if (profileImages != null)
				for (String image : profileImages)
					jaProfileImages.put(image);

			// The four flags are copied only when a Notifications object is given; otherwise the
			// notifications key is left out entirely.
			if (notificationStates != null) {
				joNotifications.put(ASK_KEY, notificationStates.getAsk());
				joNotifications.put(TRIPS_KEY, notificationStates.getTrips());
				joNotifications.put(FRIENDS_KEY,
						notificationStates.getFriends());
				joNotifications.put(CHAT_KEY, notificationStates.getChat());
			}

			// JSONObject.put with a null value removes the key, so city "Lyon" with country null
			// gives current_location {"city":"Lyon"}.
			joCurrentLocation.put(CURRENT_CITY_KEY, city);
			joCurrentLocation.put(CURRENT_COUNTRY_KEY, country);

			if (institution != null)
				jo.put(INSTITUTION_KEY, institution);
			if(home != null)
				jo.put(HOME_KEY, home);
			// The nested object is sent when at least one of its two parts is known; with both
			// null it is omitted.
			if (city != null || country != null)
				jo.put(CURRENT_LOCATION_KEY, joCurrentLocation);
			if(description != null) 
				jo.put(DESCRIPTION_KEY, description);
			if (notificationStates != null)
				jo.put(NOTIFICATIONS_KEY, joNotifications);
			// A non-null but empty list still sends profile_images as [], whereas null leaves the
			// key out.
			if (profileImages != null)
				jo.put(PROFILE_IMAGES_KEY, jaProfileImages);
			body = jo.toString();

		} catch (JSONException e) {
			LogUtils.printStackTrace(e);
		}
		// This logs the whole body, or "body=null" if building it failed.
		LogUtils.i("body=" + body);
	}

	@Override
	protected UserProfile parseResponseData(String responseBody) {
		// The raw reply is saved before parsing, so the stored string is updated even if Gson then
		// fails on it.
		PreferenceHelper.saveUserInfoJsonString(responseBody);
		Gson parser = new Gson();
		return parser.fromJson(responseBody, UserProfile.class);
	}

	@Override
	public String getBodyContentType() {
		return (body != null) ? ApiHelper.METHOD_POST_BODY_TYPE_JSON : super
				.getBodyContentType();
	}

	@Override
	public byte[] getBody() {
		return body.getBytes();
	}

}
