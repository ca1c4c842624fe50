/*
 * Responds to a trip recommendation by POSTing a JSON body built from the caller's own trip id,
 * the recommended trip id and a boolean state. The body string is built once here and served by
 * the two overrides. The reply is kept as a raw JSONObject.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MingleRecommendationRespondRequest extends
		BaseRequest2<JSONObject> {
	private final Response.Listener<JSONObject> listener;
	private String postBody;

	public MingleRecommendationRespondRequest(Context context,
			Response.ErrorListener errorListener,
			com.android.volley.Response.Listener<JSONObject> listener,
			String ownTripId, String recommendedTripId, boolean state) {
		super(
				Request.Method.POST, 
				context, 
				ApiHelper.getRecommendationRespondUrl(),
				errorListener, 
				listener);
		this.listener = listener;
		// Both ids are Strings, so swapping ownTripId and recommendedTripId still compiles but
		// sends the ids in the wrong roles.
		this.postBody = ApiHelper.getRecommendationRespondBody(ownTripId,
				recommendedTripId, state).toString();
	}

	@Override
	protected JSONObject parseResponseData(String responseBody) {
		// A malformed reply is printed and turned into a null result.
		JSONObject result = null;
		try {
			result = new JSONObject(responseBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public String getBodyContentType() {
		return (postBody != null) ? ApiHelper.METHOD_POST_BODY_TYPE_JSON : super
				.getBodyContentType();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		return postBody.getBytes();
	}

}
