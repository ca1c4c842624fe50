/*
 * Sets the like state of one answer. The answer id goes into the URL, the boolean state goes into
 * the JSON body, and the reply is mapped onto AnswerLikeResponse.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.peldebex.model.AnswerLikeResponse;

public class PostJsonAnswerLikeRequest extends BasePostJsonRequest<AnswerLikeResponse> {

	public PostJsonAnswerLikeRequest(Context context,
			Response.ErrorListener errorListener, Response.Listener<AnswerLikeResponse> listener, String ansID, boolean state) {
		super(
				context,
				ApiHelper.getPostAnswerLikeUrl(ansID),
				errorListener, 
				listener);
		// True and false use the same URL; only the body differs.
		setPostBody(ApiHelper.getPostAnswerLikeBodyJson(state).toString());
	}

	@Override
	protected AnswerLikeResponse parseResponseData(String responseBody) {
		Gson parser = new Gson();
		return parser.fromJson(responseBody, AnswerLikeResponse.class);
	}
}
