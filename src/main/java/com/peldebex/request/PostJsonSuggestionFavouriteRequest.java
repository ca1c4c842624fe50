/*
 * Sets the favourite state of the suggestion identified by suggId. The id goes into the URL, the
 * flag goes into the JSON body, and the reply is mapped onto FavStateResponse.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.peldebex.model.FavStateResponse;

public class PostJsonSuggestionFavouriteRequest extends BasePostJsonRequest<FavStateResponse> {
	public PostJsonSuggestionFavouriteRequest(
			Context context,
			Response.ErrorListener errorListener,
			Response.Listener<FavStateResponse> listener,
			String suggId,
			boolean isFavourite) {
		super(
				context, 
				ApiHelper.getPostSuggestionFavouriteUrl(suggId), 
				errorListener, 
				listener);
		
		setPostBody(ApiHelper.getPostSuggestionFavouriteBodyJson(isFavourite).toString());
	}
	
	@Override
	protected FavStateResponse parseResponseData(String responseBody) {
		// Unlike the question favourite request, the reply is a state object, not the suggestion
		// itself.
		Gson parser = new Gson();
		return parser.fromJson(responseBody, FavStateResponse.class);
	}
}
