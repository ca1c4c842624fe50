/*
 * Fetches the user's trips with a GET and parses the JSON array into Trip objects.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peldebex.model.Trip;

import java.lang.reflect.Type;
import java.util.List;

public class GetMyTripsRequest extends BaseRequest2<List<Trip>> {

	public GetMyTripsRequest(Context context, Response.ErrorListener errorListener,
			Response.Listener<List<Trip>> listener) {
		super(Request.Method.GET, context, ApiHelper.getMyTripsUrl(), errorListener,
				listener);
	}

	@Override
	protected List<Trip> parseResponseData(String response) {
		// The TypeToken carries the Trip element type so Gson builds Trip objects, not generic
		// maps.
		Type type = new TypeToken<List<Trip>>() {}.getType();
		return new Gson().fromJson(response, type);
	}

}
