/*
 * Posts a new question as a form body through BasePostFormRequest, then maps the reply onto
 * Question with Gson.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.peldebex.model.Question;

public class PostFormNewQuestionRequest extends BasePostFormRequest<Question> {

	public PostFormNewQuestionRequest(Context context,
			Response.ErrorListener errorListener, Response.Listener<Question> listener,
			Question questionToPost) {
		super(context, ApiHelper.getPostNewQuestionUrl(), errorListener,
				listener);
		// The entity comes after super(), because Java requires the superclass constructor call to
		// come first.
		setEntity(ApiHelper.getPostNewQuestionBodyEntity(questionToPost));
	}

	@Override
	protected Question parseResponseData(String responseBody) {
		Gson parser = new Gson();
		return parser.fromJson(responseBody, Question.class);
	}

}
