/*
 * Fetches all suggestions for one trip, by trip id, with a GET and parses the array into
 * TripSuggestion objects.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peldebex.model.TripSuggestion;

import java.lang.reflect.Type;
import java.util.List;

public class GetTripSuggestionsRequest extends BaseRequest2<List<TripSuggestion>> {

	public GetTripSuggestionsRequest(Context context,
			Response.ErrorListener errorListener,
			Response.Listener<List<TripSuggestion>> listener, String tripId) {
		super(Request.Method.GET, context, ApiHelper.getTripSuggestionsUrl(tripId), errorListener, listener);
	}

	@Override
	protected List<TripSuggestion> parseResponseData(String response) {
		// The TypeToken keeps the TripSuggestion element type at runtime, so Gson builds real
		// suggestions, not maps.
		Type type = new TypeToken<List<TripSuggestion>>() {}.getType();
		return new Gson().fromJson(response, type);
	}

}
