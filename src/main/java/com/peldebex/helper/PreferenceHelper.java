/*
 * Provides named get, save and flag methods over the key-value helpers inherited from
 * BasePreferenceUtils. Every method except clearInfo passes TrippleApplication.getInstance() as
 * the Context. The stored values are the access token, a user info string, trip activities and
 * locations strings, one long per question id, and presence-only flags under the *_tuto and
 * no_network_prompt keys.
 */
package com.peldebex.helper;

import android.content.Context;

import com.peldebex.tripple.TrippleApplication;

public class PreferenceHelper extends BasePreferenceUtils {

	public static final String USER_INFO = "user_info";

	public static final String ACCESS_TOKEN = "access_token";

	/**
	 * getQuestionLastViewTimeKey fills this with the question id. For example, id "42" gives
	 * "qns_42_last_view_time", and a null id gives "qns_null_last_view_time".
	 */
	public static final String QUESTION_VIEW_TIME_FORMAT = "qns_%s_last_view_time";

	public static final String TRIP_ACTIVITIES = "trip_activities";

	public static final String LOCATIONS = "locations";
	
	private static final String ASK_TUTO_SHOWN_TAG = "ask_tuto";
	
	private static final String TRIPS_TUTO_SHOWN_TAG = "trips_tuto";
	
	private static final String MINGLE_TUTO_SHOWN_TAG = "mingle_tuto";

	private static final String PROFILE_TUTO_SHOWN_TAG = "profile_tuto";
	
	private static final String HAS_NO_NETWORK_PROMPT = "no_network_prompt";
	
	/**
	 * Every flag setter writes this value, but the has... checks only test whether the key exists,
	 * so the value is never compared.
	 */
	private static final String SHOWN = "shown";

	/**
	 * Removes only the token and user info. Trip activities, locations, question times and flags
	 * stay stored.
	 */
	public static void clearInfo(Context context) {
		removeKey(context, ACCESS_TOKEN);
		removeKey(context, USER_INFO);
	}

	public static String getAccessToken() {
		return getString(TrippleApplication.getInstance(), ACCESS_TOKEN);
	}

	public static void saveAccessToken(String accessToken) {
		putString(TrippleApplication.getInstance(), ACCESS_TOKEN, accessToken);
	}

	public static String getUserInfoJsonString() {
		return getString(TrippleApplication.getInstance(), USER_INFO);
	}

	public static void saveUserInfoJsonString(String userInfo) {
		putString(TrippleApplication.getInstance(), USER_INFO, userInfo);
	}

	public static String getTripActivities() {
		return getString(TrippleApplication.getInstance(), TRIP_ACTIVITIES);
	}

	public static void saveTripActivities(String activities) {
		putString(TrippleApplication.getInstance(), TRIP_ACTIVITIES,
				activities);
	}

	public static String getLocations() {
		return getString(TrippleApplication.getInstance(), LOCATIONS);
	}

	public static void saveLocations(String locations) {
		putString(TrippleApplication.getInstance(), LOCATIONS, locations);
	}

	public static String getQuestionLastViewTimeKey(String question_id) {
		return String.format(QUESTION_VIEW_TIME_FORMAT, question_id);
	}

	/**
	 * Each distinct id maps to its own key, so times for different questions never overwrite each
	 * other.
	 */
	public static long getQuestionLastViewTime(String question_id) {
		return getLong(TrippleApplication.getInstance(),
				getQuestionLastViewTimeKey(question_id));
	}

	public static void saveQuestionLastViewTime(String question_id,
			long lastViewTime) {
		putLong(TrippleApplication.getInstance(),
				getQuestionLastViewTimeKey(question_id), lastViewTime);
	}

	public static void setAskTutoShown() {
		putString(TrippleApplication.getInstance(), ASK_TUTO_SHOWN_TAG,
				SHOWN);
	}

	public static void setTripsTutoShown() {
		putString(TrippleApplication.getInstance(), TRIPS_TUTO_SHOWN_TAG,
				SHOWN);
	}
	
	public static void setMingleTutoShown() {
		putString(TrippleApplication.getInstance(), MINGLE_TUTO_SHOWN_TAG,
				SHOWN);
	}
	
	public static void setProfileTutoShown() {
		putString(TrippleApplication.getInstance(), PROFILE_TUTO_SHOWN_TAG,
				SHOWN);
	}
	
	/**
	 * Returns true once the matching setter has run, until something removes the key. clearInfo
	 * does not remove it.
	 */
	public static boolean hasAskTutoShown() {
		return containKey(TrippleApplication.getInstance(), ASK_TUTO_SHOWN_TAG);
	}
	
	public static boolean hasTripsTutoShown() {
		return containKey(TrippleApplication.getInstance(), TRIPS_TUTO_SHOWN_TAG);
	}
	
	public static boolean hasMingleTutoShown() {
		return containKey(TrippleApplication.getInstance(), MINGLE_TUTO_SHOWN_TAG);
	}
	
	public static boolean hasProfileTutoShown() {
		return containKey(TrippleApplication.getInstance(), PROFILE_TUTO_SHOWN_TAG);
	}
	
	public static boolean hasNoNetworkPrompt() {
		return containKey(TrippleApplication.getInstance(), HAS_NO_NETWORK_PROMPT);
	}
	
	/**
	 * Writes only when the key is absent, so repeated calls do not rewrite it.
	 * removeNoNetworkPrompt likewise removes the key only when it is present.
	 */
	public static void setNoNetworkPrompt() {
		if(!hasNoNetworkPrompt())
			putString(TrippleApplication.getInstance(), HAS_NO_NETWORK_PROMPT,
					SHOWN);
	}
	
	public static void removeNoNetworkPrompt() {
		if(hasNoNetworkPrompt())
			removeKey(TrippleApplication.getInstance(), HAS_NO_NETWORK_PROMPT);
	}

}
