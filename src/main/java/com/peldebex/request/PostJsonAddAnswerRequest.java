/*
 * Posts an answer as JSON to a URL keyed by the answer's question id, then maps the reply onto
 * AnswerResponse with Gson.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.peldebex.model.Answer;
import com.peldebex.model.AnswerResponse;

public class PostJsonAddAnswerRequest extends BasePostJsonRequest<AnswerResponse> {

	public PostJsonAddAnswerRequest(Context context,
			Response.ErrorListener errorListener, Response.Listener<AnswerResponse> listener, Answer answerToPost) {
		super(
				context,
				ApiHelper.getPostAnswerUrl(answerToPost.getQuestionId()),
				errorListener, 
				listener);
		
		setPostBody(ApiHelper.getPostAnswerBody(answerToPost).toString());
	}

	@Override
	protected AnswerResponse parseResponseData(String responseBody) {
		Gson parser = new Gson();
		return parser.fromJson(responseBody, AnswerResponse.class);
	}

}
