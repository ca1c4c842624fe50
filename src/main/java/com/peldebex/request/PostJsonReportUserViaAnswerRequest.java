/*
 * Sends a report as a POST to a URL built from the answer's id, then maps the reply onto
 * ReportResponse with Gson.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.peldebex.model.Answer;
import com.peldebex.model.ReportResponse;

public class PostJsonReportUserViaAnswerRequest extends
		BaseRequest2<ReportResponse> {

	public PostJsonReportUserViaAnswerRequest(Context context,
			Response.ErrorListener errorListener, Response.Listener<ReportResponse> listener,
			Answer answerToReportUserOf) {
		// This class extends BaseRequest2 directly, not BasePostJsonRequest, and sets no body of
		// its own, so everything it sends is carried in the URL. answerToReportUserOf must not be
		// null.
		super(
				Request.Method.POST, 
				context, 
				ApiHelper
						.getPostReportUserOfAnswerUrl(answerToReportUserOf
								.getId()), 
				errorListener,
				listener);

	}

	@Override
	protected ReportResponse parseResponseData(String responseBody) {
		Gson parser = new Gson();
		return parser.fromJson(responseBody, ReportResponse.class);
	}

}
