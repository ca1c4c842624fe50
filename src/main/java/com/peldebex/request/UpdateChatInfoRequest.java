/*
 * Updates a chat channel's settings with a PUT to a URL built from the channel. The JSON body is
 * made from the image URL and the mute flag, and the reply is mapped onto Channel with Gson. The
 * body string is built once in the constructor and served by the two overrides.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.peldebex.model.Channel;

public class UpdateChatInfoRequest extends BaseRequest2<Channel> {
	private final Response.Listener<Channel> listener;
	private String postBody;

	public UpdateChatInfoRequest(
			Context context,
			Response.ErrorListener errorListener,
			com.android.volley.Response.Listener<Channel> listener,
			String channel, 
			String imageUrl, 
			boolean isMute) {
		super(
				Request.Method.PUT, 
				context, 
				ApiHelper.getUpdateChatInfoUrl(channel),
				errorListener, 
				listener);
		this.listener = listener;
		// The channel is used only in the URL; the body holds just the image URL and the mute
		// flag.
		this.postBody = ApiHelper.getUpdatechatInfoBody(imageUrl, isMute).toString();
	}

	@Override
	protected Channel parseResponseData(String responseBody) {
		Gson parser = new Gson();
		return parser.fromJson(responseBody, Channel.class);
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
