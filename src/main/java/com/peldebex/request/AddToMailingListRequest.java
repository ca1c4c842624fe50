/*
 * Sends an email address as a multipart POST to the mailing-list URL and hands the server's JSON
 * object to the listener. The body entity is built once in the constructor, and Volley then calls
 * getBodyContentType and getBody to send it, parseNetworkResponse on the reply, and
 * deliverResponse with the parsed object. It extends Request directly, so it gets none of
 * BaseRequest2's retry setup or cached-data fallback.
 */
package com.peldebex.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.peldebex.helper.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AddToMailingListRequest extends Request<JSONObject> {
	private final Response.Listener<JSONObject> listener;
	private MultipartEntity entity;

	public AddToMailingListRequest(Response.ErrorListener errorListener,
			Response.Listener<JSONObject> listener, String email) {
		super(Request.Method.POST, ApiHelper.getMailingListPostUrl(), errorListener);
		this.listener = listener;
		this.entity = ApiHelper.getEmailBodyEntity(email);
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		listener.onResponse(response);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// Only 200 and 304 count as success; any other status becomes a ServerError carrying
			// the raw response.
			if (response.statusCode == 200 || response.statusCode == 304) {
				// Decodes with the charset from the Content-Type header, which Volley's parser
				// treats as ISO-8859-1 when none is given.
				String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				try {
					JSONObject data = new JSONObject(jsonString);
					return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
				} catch (JSONException je) {
					LogUtils.printStackTrace(je);
					// Malformed JSON reaches the error listener as a ParseError rather than a null
					// result.
					return Response.error(new ParseError(je));
				}

			} else
				return Response.error(new ServerError(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	public String getBodyContentType() {
		return entity.getContentType().getValue();
	}

	@Override
	public byte[] getBody() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		try {
			// Writes the parts and their boundary into memory so Volley gets the whole body as one
			// byte array; the boundary here has to match the one in getBodyContentType, which is
			// why both read the same entity.
			entity.writeTo(bos);
		} catch (IOException e) {
			LogUtils.printStackTrace(e);
		}

		byte[] data = bos.toByteArray();

		try {
			bos.close();
		} catch (IOException e) {
			LogUtils.printStackTrace(e);
		}

		return data;
	}
}
