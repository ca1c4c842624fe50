/*
 * Sends a PUT whose multipart body is built from an email address, and turns a 200 or 304 reply
 * into an UpdateUserEmailResponse parsed with Gson. The constructor builds the body entity once.
 * Volley then reads it through getBodyContentType and getBody to send the request, parses the
 * reply in parseNetworkResponse, and hands the result to the listener in deliverResponse.
 */
package com.peldebex.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.peldebex.helper.LogUtils;
import com.peldebex.model.UpdateUserEmailResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;

public class UserUpdateEmailRequest extends Request<UpdateUserEmailResponse> {
    private final Response.Listener<UpdateUserEmailResponse> listener;
    /**
     * Built once in the constructor and read by both getBodyContentType and getBody, so the
     * Content-Type header (with its multipart boundary) matches the bytes actually sent.
     */
    private MultipartEntity entity;

    public UserUpdateEmailRequest(Response.ErrorListener errorListener, Response.Listener<UpdateUserEmailResponse> listener, String email) {
        super(Method.PUT, ApiHelper.getUserUpdateEmailPutUrl(), errorListener);
        this.listener = listener;
        entity = ApiHelper.getEmailBodyEntity(email);
    }

    @Override
    protected void deliverResponse(UpdateUserEmailResponse response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<UpdateUserEmailResponse> parseNetworkResponse(NetworkResponse response) {
        Response<UpdateUserEmailResponse> responseData;
        try {

            // Any status other than 200 or 304 becomes a ServerError without reading the body; a
            // 204, for example, is reported as an error.
            if (response.statusCode != 200 && response.statusCode != 304 /*error data sent from server*/) {
                responseData = Response.error(new ServerError(response));
            } else {
                // The charset comes from the Content-Type header, with Volley's default charset
                // used when the header names none.
                String responseInString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                LogUtils.d("response: " + responseInString);
                Gson gson = new Gson();
                // Cache headers are parsed so Volley can cache the reply according to the server's
                // headers.
                responseData = Response.success(gson.fromJson(responseInString, UpdateUserEmailResponse.class), HttpHeaderParser.parseCacheHeaders(response));
            }

        } catch (UnsupportedEncodingException e) {
            responseData = Response.error(new ParseError(e));
        }

        return responseData;
    }

    @Override
    public String getBodyContentType() {
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // If writing fails, the error is logged and the bytes written before the failure are
            // still returned.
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
