/*
 * Fetches the user's own questions with a GET, parses the array into Question objects, and
 * attaches the current profile to each before delivery.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peldebex.model.Question;
import com.peldebex.tripple.TrippleApplication;

import java.lang.reflect.Type;
import java.util.List;

public class GetMyQuestionsRequest extends BaseRequest2<List<Question>> {

	public GetMyQuestionsRequest(Context context, Response.ErrorListener errorListener,
			Response.Listener<List<Question>> listener) {
		super(Request.Method.GET, context, ApiHelper.getUserQuestionsUrl(), errorListener, listener);
	}

	@Override
	protected List<Question> parseResponseData(String response) {
		Type type = new TypeToken<List<Question>>() {}.getType();
		List<Question> models = new Gson().fromJson(response, type);
		
		// Sets every question's poster to the profile from TrippleApplication; this runs for
		// cached bodies too, and does nothing for an empty array.
		for (Question model : models)
			model.setPoster(TrippleApplication.getUserProfile());
		
		return models;
	}

}
