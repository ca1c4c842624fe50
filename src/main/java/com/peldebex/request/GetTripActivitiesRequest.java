/*
 * Fetches trip activities with a GET, stores the raw JSON through PreferenceHelper, and parses it
 * into TripActivityModel objects.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peldebex.helper.PreferenceHelper;
import com.peldebex.model.TripActivityModel;

import java.lang.reflect.Type;
import java.util.List;

public class GetTripActivitiesRequest extends BaseRequest2<List<TripActivityModel>> {

	public GetTripActivitiesRequest(Context context,
			Response.ErrorListener errorListener,
			Response.Listener<List<TripActivityModel>> listener) {
		super(Request.Method.GET, context, ApiHelper.getTripActivitiesUrl(), errorListener, listener);
	}

	@Override
	protected List<TripActivityModel> parseResponseData(String response) {
		// The save also happens when a cached body is republished after a failure, rewriting the
		// stored copy with the same data.
		PreferenceHelper.saveTripActivities(response);
		return parseData(response);
	}
	
	/**
	 * Static, so stored JSON can be turned back into the list without a request; the TypeToken
	 * keeps the element type for Gson.
	 */
	public static List<TripActivityModel> parseData(String data) {
		Type type = new TypeToken<List<TripActivityModel>>() {}.getType();
		return new Gson().fromJson(data, type);
	}

}
