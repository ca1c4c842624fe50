/*
 * Fetches one trip by id with a GET and maps it to Trip with Gson. If it fails, the cached copy
 * for the same key follows the error.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.peldebex.model.Trip;

public class GetTripRequest extends BaseRequest2<Trip> {

	public GetTripRequest(Context context, Response.ErrorListener errorListener,
			Response.Listener<Trip> listener, String tripId) {
		super(Request.Method.GET, context, ApiHelper.getTripUrl(tripId), errorListener, listener);
	}

	@Override
	protected Trip parseResponseData(String response) {
		return new Gson().fromJson(response, Trip.class);
	}

}
