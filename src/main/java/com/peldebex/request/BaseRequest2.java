/*
 * Decodes a 200 or 304 reply to a string, hands it to the subclass's parseResponseData, and
 * delivers the result to the stored listener. Every instance is cacheable and uses ApiHelper's
 * timeout and retry count. When a GET fails, the error listener runs first and then the last
 * cached body, if any, is parsed and sent to the success listener, so callers can receive both
 * callbacks for one request.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.peldebex.helper.LogUtils;
import com.peldebex.tripple.MyVolleySingleton;

import java.io.UnsupportedEncodingException;

public abstract class BaseRequest2<T> extends Request<T> {
	protected Response.Listener<T> mListener;
	protected Context mContext;

	protected BaseRequest2(int method, Context context, String url,
			Response.ErrorListener errorListener, Response.Listener<T> listener) {
		super(method, url, errorListener);
		LogUtils.i("url: " + url);
		init(context, listener);
	}

	private void init(Context context, Response.Listener<T> listener) {
		setShouldCache(true);
		setRetryPolicy(new DefaultRetryPolicy(ApiHelper.SOCKET_TIMEOUT, ApiHelper.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		
		mContext = context;
		mListener = listener;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Looks up the queue's cache under this request's cache key and, on a hit, decodes the stored
	 * bytes as UTF-8, parses them like a network reply and delivers them at once; returns false
	 * when nothing is cached.
	 */
	public boolean publishCachedData() {
		Cache cache = MyVolleySingleton.getInstance(mContext).getRequestQueue().getCache();
		Cache.Entry entry = cache.get(getCacheKey());
		if (entry != null) {
			String cachedString = null;
			try {
				cachedString = new String(entry.data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LogUtils.printStackTrace(e);
			}

			if (cachedString != null) {
				LogUtils.i("publish data offline: " + LogUtils.trimSpaces(cachedString));
				T data = parseResponseData(cachedString);
				deliverResponse(data);
				return true;
			}
		}

		LogUtils.i("publish data offline: N/A");
		return false;

	}

	/**
	 * Called for fresh replies and again for cached bodies in publishCachedData, so any side
	 * effect in an implementation also runs when offline data is published.
	 */
	protected abstract T parseResponseData(String response);

	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
		if (this.getMethod() == Method.GET) {
			LogUtils.i("on Error -> publish data offline");
			publishCachedData();
		}
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			if (response.statusCode == 200 || response.statusCode == 304) {
				String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				LogUtils.i("response json: " + LogUtils.trimSpaces(jsonString));

				T data = parseResponseData(jsonString);
				return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
			} else
				return Response.error(new ServerError(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		}
	}
}
