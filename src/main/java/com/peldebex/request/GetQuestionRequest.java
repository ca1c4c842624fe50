/*
 * Fetches one question by id with a GET and maps it to a Question with Gson. If it fails, the
 * cached copy for the same key is delivered after the error.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.peldebex.model.Question;

public class GetQuestionRequest extends BaseRequest2<Question> {

	public GetQuestionRequest(Context context,
			Response.ErrorListener errorListener,
			Response.Listener<Question> listener, String questionId) {
		super(Request.Method.GET, context, ApiHelper.getQuestionUrl(questionId), errorListener, listener);
	}

	@Override
	protected Question parseResponseData(String response) {
		return new Gson().fromJson(response, Question.class);
	}

}
