/*
 * Fetches the chat room list with a GET and maps the reply to ChatRooms with Gson. If the request
 * fails, BaseRequest2 follows the error callback with the last cached list.
 */
package com.peldebex.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.peldebex.model.ChatRooms;

public class GetChatRoomsRequest extends BaseRequest2<ChatRooms> {

	public GetChatRoomsRequest(Context context, Response.ErrorListener errorListener,
			Response.Listener<ChatRooms> listener) {
		super(Request.Method.GET, context, ApiHelper.getChatRoomsUrl(), errorListener, listener);
	}

	@Override
	protected ChatRooms parseResponseData(String response) {
		Log.i("aaaa","aaaaa");
		return new Gson().fromJson(response, ChatRooms.class);
	}

}
