/*
 * Leaves a chat channel by POSTing a JSON body built from the channel name. The constructor
 * renders the body to a string once, and getBody and getBodyContentType both serve that string.
 * The reply is kept as a plain JSONObject.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveChatroomRequest extends BaseRequest2<JSONObject> {

	private final Response.Listener<JSONObject> listener;
	private String postBody;

	public LeaveChatroomRequest(
			Context context,
			Response.ErrorListener errorListener,
			com.android.volley.Response.Listener<JSONObject> listener,
			String channel) {

		super(
				Request.Method.POST, 
				context, 
				ApiHelper.getLeaveChatroomUrl(),
				errorListener, 
				listener);
		this.listener = listener;
		this.postBody = ApiHelper.getLeaveChatroomBody(channel).toString();
	}

	@Override
	protected JSONObject parseResponseData(String responseBody) {
		// If the reply is not valid JSON, the JSONException is only printed and null is returned
		// instead of an error being raised.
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
		// String.getBytes() encodes with the platform default charset, which is UTF-8 on Android.
		return postBody.getBytes();
	}
}
