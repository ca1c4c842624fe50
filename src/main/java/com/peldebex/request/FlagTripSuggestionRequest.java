/*
 * Flags a trip suggestion through a POST with no body parameters to a URL built from its id. The
 * reply is mapped to Flag with Gson, and a failure gets no cached fallback.
 */
package com.peldebex.request;

import android.content.Context;

import com.google.gson.Gson;
import com.android.volley.Request;
import com.android.volley.Response;
import com.peldebex.model.Flag;

public class FlagTripSuggestionRequest extends BaseRequest2<Flag> {

	public FlagTripSuggestionRequest(Context context,
			Response.ErrorListener errorListener,
			Response.Listener<Flag> listener, String suggestionId) {
		super(Request.Method.POST, context, ApiHelper.getFlagTripSuggestionUrl(suggestionId), errorListener,
				listener);
	}

	@Override
	protected Flag parseResponseData(String response) {
		return new Gson().fromJson(response, Flag.class);
	}

}
