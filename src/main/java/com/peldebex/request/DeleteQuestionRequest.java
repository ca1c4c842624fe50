/*
 * Sends a DELETE for one question by id and maps the reply onto a Question with Gson. Because it
 * is not a GET, a failure goes only to the error listener, with no cached fallback.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.peldebex.model.Question;

public class DeleteQuestionRequest extends BaseRequest2<Question> {

	public DeleteQuestionRequest(Context context,
			Response.ErrorListener errorListener,
			Response.Listener<Question> listener, String questionId) {
		super(Request.Method.DELETE, context, ApiHelper.getDeleteQuestionUrl(questionId), errorListener,
				listener);
	}

	@Override
	protected Question parseResponseData(String response) {
		return new Gson().fromJson(response, Question.class);
	}

}
