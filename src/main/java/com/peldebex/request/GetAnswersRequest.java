/*
 * Fetches one page of answers for a question with a GET and maps it to AnswersResponse. On
 * failure, BaseRequest2 follows the error callback with the page cached under this request's cache
 * key, if any.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.peldebex.model.AnswersResponse;

public class GetAnswersRequest extends BaseRequest2<AnswersResponse> {

	public GetAnswersRequest(Context context, Response.ErrorListener errorListener,
			Response.Listener<AnswersResponse> listener, String questionId, int page) {
		super(Request.Method.GET, context, ApiHelper.getQuestionAnswersUrl(questionId, page),
				errorListener, listener);
	}

	@Override
	protected AnswersResponse parseResponseData(String response) {
		return new Gson().fromJson(response, AnswersResponse.class);
	}

}
