/*
 * Sets the like state of the suggestion identified by suggId. The id goes into the URL and the
 * state into the JSON body, and the reply is mapped onto LikeStateResponse with Gson.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.peldebex.model.LikeStateResponse;

public class PostJsonSuggestionLikeRequest extends BasePostJsonRequest<LikeStateResponse> {
	public PostJsonSuggestionLikeRequest(
			Context context,
			Response.ErrorListener errorListener,
			Response.Listener<LikeStateResponse> listener,
			String suggId,
			boolean state) {
		
		super(
				context, 
				ApiHelper.getPostSuggestionUpdateLikeUrl(suggId), 
				errorListener, 
				listener);
		
		// The body carries only the state; which suggestion is meant travels solely in the URL.
		setPostBody(ApiHelper.getPostSuggestionLikeBodyJson(state)
				.toString());
	}
	
	@Override
	protected LikeStateResponse parseResponseData(String responseBody) {
		Gson parser = new Gson();
		return parser.fromJson(responseBody, LikeStateResponse.class);
	}
}
