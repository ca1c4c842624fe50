/*
 * Sends a response to a trip. The trip id goes into the URL, the success flag goes into the JSON
 * body, and the reply is mapped onto SuccessResponse.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.peldebex.model.SuccessResponse;

public class PostJsonTripRespondRequest extends BasePostJsonRequest<SuccessResponse> {
	public PostJsonTripRespondRequest(
			Context context,
			Response.ErrorListener errorListener,
			Response.Listener<SuccessResponse> listener,
			String tripId,
			boolean success) {
		super(
				context,
				ApiHelper.getPostTripRespondUrl(tripId),
				errorListener, 
				listener);
		setPostBody(ApiHelper.getPostTripRespondBodyJson(success).toString());
	}

	@Override
	protected SuccessResponse parseResponseData(String responseBody) {
		// Gson leaves any field missing from the reply at its Java default (false, 0 or null).
		Gson parser = new Gson();
		return parser.fromJson(responseBody, SuccessResponse.class);
	}
}
