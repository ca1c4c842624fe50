/*
 * Fetches one user's profile with a GET to a URL built from userId, then maps the JSON reply onto
 * UserProfile with Gson.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.peldebex.model.UserProfile;

public class GetUserRequest extends BaseRequest2<UserProfile> {

	public GetUserRequest(Context context,
			Response.ErrorListener errorListener,
			com.android.volley.Response.Listener<UserProfile> listener,
			String userId) {
		super(
				Request.Method.GET, 
				context, 
				ApiHelper.getUserUrl(userId),
				errorListener, 
				listener);
	}

	@Override
	protected UserProfile parseResponseData(String responseBody) {
		Gson parser = new Gson();
		return parser.fromJson(responseBody, UserProfile.class);
	}
}
