/*
 * Fetches one page of the question feed with a GET, maps it to QuestionsResponse, and runs its
 * questions through UiHelper's check.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.peldebex.helper.UiHelper;
import com.peldebex.model.QuestionsResponse;

public class GetQuestionsRequest extends BaseRequest2<QuestionsResponse> {

	public GetQuestionsRequest(Context context, Response.ErrorListener errorListener,
			Response.Listener<QuestionsResponse> listener, int page) {
		super(Request.Method.GET, context, ApiHelper.getQuestionsUrl(page), errorListener, listener);
	}

	@Override
	protected QuestionsResponse parseResponseData(String response) {
		QuestionsResponse dataResponse = new Gson().fromJson(response, QuestionsResponse.class);
		// Gson gives null for an empty body; the check skips the filtering step in that case, and
		// the listener then receives null.
		if (dataResponse != null)
			UiHelper.verifyAndRemoveInvalidQuestions(dataResponse.getQuestions());
		return dataResponse;
	}

}
