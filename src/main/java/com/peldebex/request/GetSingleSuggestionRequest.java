/*
 * Fetches one trip suggestion by id with a GET and maps it to TripSuggestion. If it fails, the
 * cached copy for the same key is delivered after the error.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.peldebex.model.TripSuggestion;

public class GetSingleSuggestionRequest extends BaseRequest2<TripSuggestion> {

	public GetSingleSuggestionRequest(Context context, Response.ErrorListener errorListener,
			Response.Listener<TripSuggestion> listener, String suggestionId) {
		super(Request.Method.GET, context, ApiHelper.getSingleSuggestionUrl(suggestionId), errorListener, listener);
	}

	@Override
	protected TripSuggestion parseResponseData(String response) {
		return new Gson().fromJson(response, TripSuggestion.class);
	}

}
