/*
 * Fetches trip recommendations with a GET and parses the JSON array into TripRecommendation
 * objects.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peldebex.model.TripRecommendation;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GetRecommendationsRequest extends BaseRequest2<ArrayList<TripRecommendation>> {

	public GetRecommendationsRequest(Context context,
			Response.ErrorListener errorListener,
			Response.Listener<ArrayList<TripRecommendation>> listener) {
		super(Request.Method.GET, context, ApiHelper.getRecommendationsUrl(), errorListener, listener);
	}

	@Override
	protected ArrayList<TripRecommendation> parseResponseData(String response) {
		// The token names ArrayList, not List, so Gson builds the exact type this request's
		// generic parameter and listener expect.
		Type type = new TypeToken<ArrayList<TripRecommendation>>() {}.getType();
		return new Gson().fromJson(response, type);
	}

}
