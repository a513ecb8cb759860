/*
 * Volley request that turns the raw reply bytes into a String and hands it to a Response.Listener.
 * The bytes are decoded with the charset from the response headers. Every instance retries once
 * with a growing timeout.
 */
package com.zallaza.oasis.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class StringRequest extends Request<String> {

    /**
     * The listener to dispatch responses to
     */
    public final Response.Listener listener;

    /**
     * GET 방식의 VolleyRequest 요청과 응답을 설정합니다.

     * @param url 요청할 URL.
     * @param listener 응답을 관찰하는 리스너.
     * @param errorListener 발생한 오류를 관찰할 에러 리스너.
     */
    public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        this.listener = listener;
        // Initial timeout 5000 ms, one retry, backoff 2.0: Volley adds 5000 × 2 to the timeout, so
        // the retry waits up to 15000 ms.
        setRetryPolicy(new DefaultRetryPolicy(5000, 1, 2.0F));

    }



    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // If the headers name no charset, Volley's parser falls back to its default; an
            // unsupported charset falls back to the platform default.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));

    }

    @Override
    public void deliverResponse(String response) {
        listener.onResponse(response);

    }
}
