/*
 * Posts the latest chat message for a channel to a fixed URL. Unlike UpdateChatInfoRequest, the
 * channel travels in the JSON body together with the content. The body string is built once in the
 * constructor, and the reply is kept as a raw JSONObject.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateLastChatInfoRequest extends BaseRequest2<JSONObject> {

	private final Response.Listener<JSONObject> listener;
	private String postBody;

	public UpdateLastChatInfoRequest(
			Context context,
			Response.ErrorListener errorListener,
			com.android.volley.Response.Listener<JSONObject> listener,
			String content, String channel) {
		super(
				Request.Method.POST, 
				context, 
				ApiHelper.getUpdateLastChatMessageUrl(),
				errorListener, 
				listener);
		this.listener = listener;
		// Both arguments are Strings, so swapping content and channel still compiles but sends
		// each value under the wrong field.
		this.postBody = ApiHelper.getUpdateChatMessageBody(content, channel)
				.toString();
	}

	@Override
	protected JSONObject parseResponseData(String responseBody) {
		JSONObject result = null;
		try {
			// On a malformed reply the JSONException is printed and null is returned.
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
