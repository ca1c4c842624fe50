/*
 * Adds a suggestion to the trip with id tripId by POSTing the suggestion as JSON. The reply is
 * kept as a raw JSONObject instead of being mapped onto a model class.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Response;
import com.peldebex.model.TripSuggestion;

import org.json.JSONException;
import org.json.JSONObject;

public class PostTripSuggestionRequest extends BasePostJsonRequest<JSONObject> {
	
	public PostTripSuggestionRequest(Context context, Response.ErrorListener errorListener, Response.Listener<JSONObject> listener, String tripId, TripSuggestion suggestion) {
		super(
				context, 
				ApiHelper.getAddTripSuggestionUrl(tripId), 
				errorListener, 
				listener);
		
		setPostBody(ApiHelper.getPostTripSuggestionBodyJson(suggestion).toString());
	}

	@Override
	protected JSONObject parseResponseData(String responseBody) {
		JSONObject result = null;
		try {
			// If the body is not a JSON object, the constructor throws; the error is only printed
			// and the method returns null.
			result = new JSONObject(responseBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
