package com.peldebex.request;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.peldebex.model.UserProfile;

public class GetUserProfileRequest extends BaseRequest2<UserProfile> {
	/**
	 * Static, so every instance shares it; the profile is fetched with GET from the same URL that
	 * UpdateUserProfileRequest writes with PUT.
	 */
	private static int method = Method.GET;

	public GetUserProfileRequest(Context context,
			Response.ErrorListener errorListener,
			com.android.volley.Response.Listener<UserProfile> listener) {
		super(
				method, 
				context, 
				ApiHelper.getUserProfileUrl(),
				errorListener, 
				listener);
	}

	@Override
	protected UserProfile parseResponseData(String responseBody) {
		Gson parser = new Gson();
		return parser.fromJson(responseBody, UserProfile.class);
	}

}
