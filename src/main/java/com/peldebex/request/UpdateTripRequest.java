/*
 * Updates a trip with a PUT to a URL built from the trip's id. The JSON body combines the trip's
 * changes with the list of users to untag and the list of users to newly tag, and it is built once
 * in the constructor. The reply is kept as a raw JSONObject; if it cannot be parsed, the error is
 * printed and null is returned.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.peldebex.model.Trip;
import com.peldebex.model.UserProfileShort;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTripRequest extends BaseRequest2<JSONObject> {

	private final Response.Listener<JSONObject> listener;
	private String postBody;
	    
	public UpdateTripRequest(
			Context context,
			Response.ErrorListener errorListener,
			com.android.volley.Response.Listener<JSONObject> listener,
			Trip tripupdates, 
			ArrayList<UserProfileShort> untaggedUsers, 
			ArrayList<UserProfileShort> newTaggedUsers) {
		super(
				Request.Method.PUT, 
				context, 
				ApiHelper.getUpdateTripUrl(tripupdates.getId()),
				errorListener, 
				listener);
		this.listener = listener;
		// Both lists have the same type, so swapping untaggedUsers and newTaggedUsers still
		// compiles but reverses who gets tagged and untagged.
		this.postBody = ApiHelper.getUpdateTripBody(tripupdates, untaggedUsers, newTaggedUsers)
				.toString();
	}
	

	@Override
	protected JSONObject parseResponseData(String responseBody) {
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
