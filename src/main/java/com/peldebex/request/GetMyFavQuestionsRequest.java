/*
 * Fetches the user's favourite questions with a GET, parses the array into Question objects and
 * passes it through UiHelper's check before delivery.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peldebex.helper.UiHelper;
import com.peldebex.model.Question;

import java.lang.reflect.Type;
import java.util.List;

public class GetMyFavQuestionsRequest extends BaseRequest2<List<Question>> {

	public GetMyFavQuestionsRequest(Context context, Response.ErrorListener errorListener,
			Response.Listener<List<Question>> listener) {
		super(Request.Method.GET, context, ApiHelper.getUserFavQuestionsUrl(), errorListener, listener);
	}

	@Override
	protected List<Question> parseResponseData(String response) {
		Type type = new TypeToken<List<Question>>() {}.getType();
		List<Question> models = new Gson().fromJson(response, type);
		// The same list object is returned afterwards, so any filtering UiHelper does must happen
		// in place for it to reach the listener.
		UiHelper.verifyAndRemoveInvalidQuestions(models);
		return models;
	}

}
