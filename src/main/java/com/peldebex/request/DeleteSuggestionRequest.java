package com.peldebex.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteSuggestionRequest extends BaseRequest2<JSONObject> {

	public DeleteSuggestionRequest(Context context,
			Response.ErrorListener errorListener,
			Response.Listener<JSONObject> listener, String suggestionId) {
		super(Request.Method.DELETE, context, ApiHelper.getDeleteSuggestionUrl(suggestionId), errorListener,
				listener);
	}

	@Override
	protected JSONObject parseResponseData(String response) {
		// Malformed JSON is logged and fails the request, so the error listener gets it instead
		// of the success listener getting null.
		JSONObject data = null;
		try {
			data = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return data;
	}

}
