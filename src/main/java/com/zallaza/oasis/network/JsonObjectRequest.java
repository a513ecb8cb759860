/*
 * Volley request that sends an optional JSON body and hands the raw response body to the listener
 * as a String. The charset for decoding comes from the response headers.
 */
package com.zallaza.oasis.network;

import androidx.annotation.Nullable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class JsonObjectRequest extends JsonRequest<String> {

    public JsonObjectRequest(
            int method,
            String url,
            @Nullable JSONObject jsonRequest,
            Response.Listener<String> listener,
            @Nullable Response.ErrorListener errorListener) {

        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
                errorListener);

        // With a 10-second initial timeout and backoff multiplier 2.0, each retry adds twice the
        // current timeout: a 10 s first attempt is followed by a 30 s retry.
        setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                2.0F));
    }

    public JsonObjectRequest(
            String url,
            @Nullable JSONObject jsonRequest,
            Response.Listener<String> listener,
            @Nullable Response.ErrorListener errorListener) {

        // A null body selects GET; any body selects POST.
        this(jsonRequest == null ?
                        Method.GET :
                        Method.POST,
                url,
                jsonRequest,
                listener,
                errorListener);

    }


    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {

        String parsed;

        try {
            // parseCharset reads the Content-Type charset and falls back to Volley's default when
            // none is given. An unknown charset name falls through to the platform default.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

        } catch (UnsupportedEncodingException e) {

            parsed = new String(response.data);
        }

        // Parsing the cache headers lets Volley's cache honor the server's caching directives for
        // this response.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
