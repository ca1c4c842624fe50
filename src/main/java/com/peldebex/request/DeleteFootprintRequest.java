/*
 * Sends a DELETE for one footprint, with the URL built from its id, and maps the JSON reply onto
 * FootprintResponse with Gson. Because it is not a GET, a failure goes only to the error listener,
 * with no cached fallback.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.peldebex.model.FootprintResponse;

public class DeleteFootprintRequest extends BaseRequest2<FootprintResponse> {

	public DeleteFootprintRequest(Context context,
			Response.ErrorListener errorListener,
			Response.Listener<FootprintResponse> listener, String footprintId) {
		super(Request.Method.DELETE, context, ApiHelper.getDeleteFootprintUrl(footprintId), errorListener,
				listener);
	}

	@Override
	protected FootprintResponse parseResponseData(String response) {
		return new Gson().fromJson(response, FootprintResponse.class);
	}

}
