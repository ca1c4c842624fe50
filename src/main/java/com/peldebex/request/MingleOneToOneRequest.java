/*
 * Holds the body as a string built once in the constructor. The two Volley overrides below make
 * that string the request body and declare it as JSON instead of using the superclass defaults.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.peldebex.model.MingleOneToOneResponse;

/**
 * POSTs a JSON body built from friendId to the one-to-one URL. The reply is mapped onto
 * MingleOneToOneResponse.
 */
public class MingleOneToOneRequest extends
		BaseRequest2<MingleOneToOneResponse> {

	private final Response.Listener<MingleOneToOneResponse> listener;
	private String postBody;

	public MingleOneToOneRequest(Context context, Response.ErrorListener errorListener,
			com.android.volley.Response.Listener<MingleOneToOneResponse> listener,
			String friendId) {
		super(
				Request.Method.POST, 
				context, 
				ApiHelper.getOneToOneUrl(),
				errorListener, 
				listener);
		this.listener = listener;
		// The body is fixed here, so each friendId needs its own request object.
		this.postBody = ApiHelper.getMingleOneToOneBody(friendId).toString();
	}

	@Override
	protected MingleOneToOneResponse parseResponseData(String responseBody) {
		Gson parser = new Gson();
		return parser.fromJson(responseBody, MingleOneToOneResponse.class);
	}

	@Override
	public String getBodyContentType() {
		return (postBody != null) ? ApiHelper.METHOD_POST_BODY_TYPE_JSON : super
				.getBodyContentType();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// String.getBytes() uses the platform default charset, UTF-8 on Android.
		return postBody.getBytes();
	}
}
