/*
 * Logs in by POSTing the given access token as a single-field multipart form, then maps the
 * returned user JSON to UserProfile.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.peldebex.helper.PreferenceHelper;
import com.peldebex.model.UserProfile;

public class FacebookLoginRequest extends BasePostFormRequest<UserProfile> {

	public FacebookLoginRequest(Context context,
			Response.ErrorListener errorListener,
			Response.Listener<UserProfile> listener, String fbAccessToken) {
		super(context, ApiHelper.URL_AUTH_LOGIN_FB, errorListener, listener);
		setEntity(ApiHelper.getSingleKeyEntity(ApiHelper.FB_ACCESS_TOKEN, fbAccessToken));
	}

	@Override
	protected UserProfile parseResponseData(String response) {
		// The raw JSON is saved before Gson runs, so the stored copy is written even if mapping it
		// fails.
		PreferenceHelper.saveUserInfoJsonString(response);
		return new Gson().fromJson(response, UserProfile.class);
	}

}
