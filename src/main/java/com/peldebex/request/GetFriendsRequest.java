/*
 * Fetches the friend list with a GET and parses the JSON array into Friend objects.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peldebex.model.Friend;

import java.lang.reflect.Type;
import java.util.List;

public class GetFriendsRequest extends BaseRequest2<List<Friend>> {

	public GetFriendsRequest(Context context,
			Response.ErrorListener errorListener,
			Response.Listener<List<Friend>> listener) {
		super(Request.Method.GET, context, ApiHelper.getFriendsUrl(), errorListener, listener);
	}

	@Override
	protected List<Friend> parseResponseData(String response) {
		// The TypeToken keeps the Friend element type at runtime, so Gson builds Friend objects
		// rather than generic maps.
		Type type = new TypeToken<List<Friend>>() {}.getType();
		return new Gson().fromJson(response, type);
	}

}
