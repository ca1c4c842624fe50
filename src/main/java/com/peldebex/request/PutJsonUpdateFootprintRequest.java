/*
 * Updates an existing footprint: its id goes into the URL and its fields into the JSON body, and
 * the reply is mapped onto FootprintResponse with Gson.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.peldebex.model.Footprint;
import com.peldebex.model.FootprintResponse;

public class PutJsonUpdateFootprintRequest extends
		BasePostJsonRequest<FootprintResponse> {

	public PutJsonUpdateFootprintRequest(
			Context context,
			Response.ErrorListener errorListener,
			Response.Listener<FootprintResponse> listener,
			Footprint model) {
		// No HTTP method is passed here, so the method is the one BasePostJsonRequest uses.
		super(
				context, 
				ApiHelper.getPutUpdateFootprintUrl(model.getId()), 
				errorListener, 
				listener);
		
		setPostBody(ApiHelper.getPutUpdateFootprintBodyJson(model).toString());

	}

	@Override
	protected FootprintResponse parseResponseData(String responseBody) {
		Gson parser = new Gson();
		return parser.fromJson(responseBody, FootprintResponse.class);
	}

}
