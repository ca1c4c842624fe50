/*
 * Sends a DELETE for one answer, with the URL built from its id, and maps the JSON reply onto
 * AnswerDeleteResponse with Gson. Because it is not a GET, a failure goes only to the error
 * listener, with no cached fallback.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.peldebex.model.AnswerDeleteResponse;

public class DeleteAnswerRequest extends BaseRequest2<AnswerDeleteResponse> {

	public DeleteAnswerRequest(Context context,
			Response.ErrorListener errorListener,
			Response.Listener<AnswerDeleteResponse> listener, String answerId) {
		super(Request.Method.DELETE, context, ApiHelper.getDeleteAnswerUrl(answerId), errorListener,
				listener);
	}

	@Override
	protected AnswerDeleteResponse parseResponseData(String response) {
		return new Gson().fromJson(response, AnswerDeleteResponse.class);
	}

}
