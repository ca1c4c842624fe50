/*
 * Posts a new trip as JSON to a fixed URL, then maps the reply back onto a Trip with Gson.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.peldebex.model.Trip;

public class PostJsonAddTripRequest extends BasePostJsonRequest<Trip> {

	public PostJsonAddTripRequest(Context context,
			Response.ErrorListener errorListener, Response.Listener<Trip> listener, Trip tripToPost) {
		super(
				context,
				ApiHelper.getPostAddTripUrl(),
				errorListener, 
				listener);
		// The Trip returned by parsing is a new instance, not tripToPost updated in place.
		setPostBody(ApiHelper.getPostAddTripBody(tripToPost).toString());
	}

	@Override
	protected Trip parseResponseData(String responseBody) {
		Gson parser = new Gson();
		return parser.fromJson(responseBody, Trip.class);
	}

}
