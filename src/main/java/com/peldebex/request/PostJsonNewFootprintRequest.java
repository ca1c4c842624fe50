/*
 * Posts a new footprint as JSON to a fixed URL, then maps the reply onto FootprintResponse with
 * Gson.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.peldebex.model.Footprint;
import com.peldebex.model.FootprintResponse;

public class PostJsonNewFootprintRequest extends
		BasePostJsonRequest<FootprintResponse> {

	public PostJsonNewFootprintRequest(
			Context context,
			Response.ErrorListener errorListener,
			Response.Listener<FootprintResponse> listener, 
			Footprint footprintToPost) {
		super(
				context, 
				ApiHelper.getPostFootprintUrl(), 
				errorListener, 
				listener);
		
		// Unlike PutJsonUpdateFootprintRequest, no id is read from the footprint here, because the
		// URL is fixed.
		setPostBody(ApiHelper.getPostFootprintBodyJson(footprintToPost).toString());

	}

	@Override
	protected FootprintResponse parseResponseData(String responseBody) {
		Gson parser = new Gson();
		return parser.fromJson(responseBody, FootprintResponse.class);
	}

}
