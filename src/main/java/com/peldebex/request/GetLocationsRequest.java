/*
 * Fetches locations with a GET, stores the raw JSON through PreferenceHelper, and maps it to
 * LocationsResponse.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.peldebex.helper.PreferenceHelper;
import com.peldebex.model.LocationsResponse;

public class GetLocationsRequest extends BaseRequest2<LocationsResponse> {

	public GetLocationsRequest(Context context,
			Response.ErrorListener errorListener,
			Response.Listener<LocationsResponse> listener) {
		super(Request.Method.GET, context, ApiHelper.getLocationsUrl(), errorListener, listener);
	}

	@Override
	protected LocationsResponse parseResponseData(String response) {
		// This save also runs when BaseRequest2 republishes a cached body.
		PreferenceHelper.saveLocations(response);
		return parseData(response);
	}
	
	/**
	 * Static, so a JSON string can be parsed without building a request.
	 */
	public static LocationsResponse parseData(String data) {
		return new Gson().fromJson(data, LocationsResponse.class);
	}

}
