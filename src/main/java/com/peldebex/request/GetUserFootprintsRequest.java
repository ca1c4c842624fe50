/*
 * Fetches one page of a user's footprints with a GET to a URL built from the user id and the page
 * number, then maps the JSON reply onto FootprintsResponse with Gson.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.peldebex.model.FootprintsResponse;

public class GetUserFootprintsRequest extends BaseRequest2<FootprintsResponse> {

	public GetUserFootprintsRequest(Context context,
			Response.ErrorListener errorListener,
			com.android.volley.Response.Listener<FootprintsResponse> listener, String userId, int page) {
		super(
				Request.Method.GET, 
				context, 
				ApiHelper.getUserFootprintsUrl(userId, page),
				errorListener, 
				listener);
	}

	@Override
	protected FootprintsResponse parseResponseData(String responseBody) {
		Gson parser = new Gson();
		// Gson returns null for an empty body and throws JsonSyntaxException on malformed JSON.
		return parser.fromJson(responseBody, FootprintsResponse.class);
	}

}
