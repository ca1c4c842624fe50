/*
 * Marks or unmarks a question as a favourite. The question id goes into the URL, the flag goes
 * into the JSON body, and the reply is read back as a full Question.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.peldebex.model.Question;

public class PostJsonQuestionFavouriteRequest extends BasePostJsonRequest<Question> {
	public PostJsonQuestionFavouriteRequest(
			Context context,
			Response.ErrorListener errorListener,
			Response.Listener<Question> listener,
			String questionId,
			boolean isFavourite) {
		super(
				context, 
				ApiHelper.getPostQuestionFavouriteUrl(questionId), 
				errorListener, 
				listener);
		
		// Both flag values go to the one URL; only the body differs.
		setPostBody(ApiHelper.getPostQuestionFavouriteBodyJson(isFavourite).toString());
	}
	
	@Override
	protected Question parseResponseData(String responseBody) {
		Gson parser = new Gson();
		return parser.fromJson(responseBody, Question.class);
	}
}
