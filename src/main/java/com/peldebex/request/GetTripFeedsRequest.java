/*
 * Fetches one page of the trip feed with a GET, maps it to TripsResponse, and marks each trip in
 * it as a feed trip.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.peldebex.model.Trip;
import com.peldebex.model.TripsResponse;

import java.util.List;

public class GetTripFeedsRequest extends BaseRequest2<TripsResponse> {

	public GetTripFeedsRequest(Context context, Response.ErrorListener errorListener,
			Response.Listener<TripsResponse> listener, int page) {
		super(Request.Method.GET, context, ApiHelper.getTripsUrl(page), errorListener, listener);
	}

	@Override
	protected TripsResponse parseResponseData(String response) {
		TripsResponse tripsResponse = new Gson().fromJson(response, TripsResponse.class);
		List<Trip> models = tripsResponse.getTrips();
		// Each trip gets TRIP_FEED before delivery, and this happens for cached pages too, so the
		// type set on delivered trips is the same for both sources.
		for (Trip model : models)
			model.setTripType(Trip.TripType.TRIP_FEED);
		
		return tripsResponse;
	}

}
