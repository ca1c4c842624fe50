/*
 * Base for POST requests whose body is a multipart form: a subclass builds the entity and passes
 * it to setEntity, and Volley reads both the content type and the body bytes from that one entity
 * when sending.
 */
package com.peldebex.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.peldebex.helper.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.entity.mime.MultipartEntity;

public abstract class BasePostFormRequest<T> extends BaseRequest2<T> {
	private MultipartEntity entity;
	
	protected BasePostFormRequest(Context context, String url, Response.ErrorListener errorListener,
			Response.Listener<T> listener) {
		super(Request.Method.POST, context, url, errorListener, listener);
	}
	
	/**
	 * Must be called before the request is queued, because getBodyContentType and getBody read
	 * entity with no null check.
	 */
	public void setEntity(MultipartEntity entity) {
		this.entity = entity;
		LogUtils.i("post body entity: " + entity);
	}
	
	@Override
	public String getBodyContentType() {
		return entity.getContentType().getValue();
	}

	@Override
	public byte[] getBody() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		try {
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
