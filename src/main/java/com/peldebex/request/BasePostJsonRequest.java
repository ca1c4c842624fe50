/*
 * Base for POST requests that send a raw JSON string set through setPostBody, with parsing and
 * delivery inherited from BaseRequest2.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.peldebex.helper.LogUtils;

public abstract class BasePostJsonRequest<T> extends BaseRequest2<T> {
	private String postBody;
	
	public BasePostJsonRequest(Context context, String url, Response.ErrorListener errorListener,
			Response.Listener<T> listener) {
		super(Request.Method.POST, context, url, errorListener, listener);
	}

	public void setPostBody(String postBody) {
		this.postBody = postBody;
		LogUtils.i("post body: " + postBody);
	}
	
	@Override
	public String getBodyContentType() {
		// Without a body, this falls back to Volley's default form content type, so the JSON type
		// is only sent with an actual JSON body.
		if (postBody != null)
			return ApiHelper.METHOD_POST_BODY_TYPE_JSON;
		else
			return super.getBodyContentType();
	}

	@Override
	public byte[] getBody() {
		// With no body set, the request is sent without one.
		return postBody != null ? postBody.getBytes() : null;
	}
}
