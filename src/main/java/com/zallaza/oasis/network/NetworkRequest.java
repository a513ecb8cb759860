/*
 * Sends HTTP calls through the app-wide Volley queue from MyApplication and saves a fetched image
 * to a cache file. A caller fills headers, params or jsonBody on one instance, then calls
 * requestAPI or requestNewAPI, which put a base address in front of the url, or jsonRequestAPI,
 * which uses the url as given. The inner request objects read those fields through getBody,
 * getHeaders and getParams when Volley asks for them. Each send stores the method, url and
 * listener in fields, and retryRequest reuses them. Replies reach OnNetworkResponseListener, whose
 * onFailure gets a null error when a reply is empty or is not marked successful.
 */
package com.zallaza.oasis.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.zallaza.oasis.MyApplication;
import com.zallaza.oasis.config.GlobalAppDefine;
import com.zallaza.oasis.utils.CustomLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NetworkRequest {

    /**
     * Sent form-encoded only when jsonBody is null, and logged in full before each requestAPI or
     * requestNewAPI call; encodeParams expects String keys and values here.
     */
    public Map params = new HashMap<String, String>();
    /**
     * Starts with the constructor defaults, and addHeader with an existing key replaces its value;
     * every entry is written over the base headers of each outgoing request.
     */
    public Map headers = new HashMap<String, String>();
    /**
     * The callbacks read this field when the reply arrives, not when the request is made, so a
     * second request started on the same instance before then sends both replies to the newer
     * listener.
     */
    public OnNetworkResponseListener listener;
    /**
     * Kept with requestUrl so that retryRequest can resend with the same HTTP method.
     */
    public int method;
    public NetworkRequest lastRequest;
    public Context context;
    /**
     * When non-null it becomes the body of requestAPI and requestNewAPI calls in place of params,
     * and it is handed to jsonRequestAPI's request.
     */
    public JSONObject jsonBody;
    public String requestUrl;

    /**
     * onFailure may get null instead of a VolleyError when the server answered but the reply was
     * empty or not successful.
     */
    public interface OnNetworkResponseListener {
        void onSuccess(String response);

        void onFailure(VolleyError error);

    }

    /**
     * onSuccess gets the path of the JPEG file written to the external cache directory.
     */
    public interface OnUrlImageResponceListener {
        void onSuccess(String filePath);

        void onFailure(VolleyError error);

    }


    /**
     * Whatever is passed replaces jsonBody, so passing null clears it and the form params are sent
     * as the body again.
     */
    public void addBodyParam(JSONObject body) {
        if (jsonBody == null) {
            jsonBody = new JSONObject();
        }
        jsonBody = body;
    }

    /**
     * 서버에 필요한 헤더를 추가.
     *
     * @param key   헤더의 이름.
     * @param value 헤더에 해당하는 값.
     */
    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    /**
     * 서버 요청에 필요한 파라미터값을 추가.
     *
     * @param key   키값.
     * @param value 파라미터 실제 값.
     */
    public void addParam(String key, String value) {
        // The value is logged in full before it is stored, and a repeated key keeps only the last
        // value.
        CustomLog.i("addParam : " + key + "=" + value);
        params.put(key, value);
    }

    public NetworkRequest() {
        defaultHeader(false);
    }

    public NetworkRequest(Context context) {
        defaultHeader(false);
        this.context = context;
    }

    /**
     * The token header is taken from MyApplication._token only when this runs and only if it is
     * non-empty, so a token set later needs addHeader or a new instance.
     */
    public void defaultHeader(boolean includeToken) {
        headers.put("Accept", "application/json");
        headers.put("ostype", "1");
        headers.put("Access-Token", GlobalAppDefine.NEW_TOKEN);
        headers.put("Accept-Version", "1.0");
        if (!TextUtils.isEmpty (MyApplication._token)) {
            headers.put("token", MyApplication._token);
        }
    }

    /**
     * Builds key=value pairs joined by '&' with a trailing '&', for example {"q":"a b"} in UTF-8
     * gives "q=a+b&"; an empty map gives an empty array and a null key or value throws.
     */
    public final byte[] encodeParams(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // Rethrown unchecked because getBody, which calls this, cannot throw a checked
            // exception.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    public Map<String, String> getParam() {
        return params;
    }

    /**
     * Request를 사용하여 Body에 파라미터를 담아 요청을 보냅니다.
     *
     * URL과 HTTP에 정의된 요청 Method type (Get, Post, Put, Delete)를 지정해 줍니다.
     * @param method Request 요청 Method Type.
     * @param url 요청 URL.
     * @param _listener 응답값을 받을 리스너.
     */
    public void jsonRequestAPI(int method, final String url, OnNetworkResponseListener _listener) {
        this.listener = _listener;

        this.method = method;
        this.requestUrl = url;
        JsonObjectRequest request = new JsonObjectRequest(method, url, jsonBody, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                CustomLog.d("ResponseSuccess! " + response);
                if (listener != null) {
                    // Login and card-recognition replies go straight to onSuccess; any other reply
                    // is parsed as BaseResponse and passes only if its return code equals "200",
                    // ignoring case. Unparsable JSON becomes a PARSING_FAILED response in
                    // NetworkUtil.parse, so it also ends in onFailure(null).
                    if (url.equalsIgnoreCase(GlobalAppDefine.URL_REQUEST_LOGIN)) {
                        listener.onSuccess(response);
                    } else if (url.equalsIgnoreCase(GlobalAppDefine.URL_REQUEST_RECOGNIZE_CARD)) {
                        listener.onSuccess(response);
                    }
                    else {
                        BaseResponse res = NetworkUtil.parse(response, BaseResponse.class);
                        if (NetworkUtil.isSuccess(res)) {
                            listener.onSuccess(response);
                        } else {
                            listener.onFailure(null);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                CustomLog.d("ResponseError!");
                CustomLog.d("error :: " + error.toString());
                if (listener != null) {
                    listener.onFailure(error);
                    // Cancels any other queued requests tagged with this url, the tag set below;
                    // this runs only when a listener is set.
                    MyApplication.get_sharedReqQueue().cancelAll(url);
                }


            }
        }) {
            @Override
            public Map getHeaders() throws AuthFailureError {

                // Volley's base getHeaders returns an empty map that cannot be changed, so an
                // empty or null result is replaced by a new HashMap before putAll. Each loop pass
                // copies the same entries, so the result is the base headers with this object's
                // headers written over them.
                Map<String, String> headers = super.getHeaders();

                if (headers == null
                        || headers.equals(Collections.emptyMap())) {
                    headers = new HashMap<>();
                }
                if (NetworkRequest.this.headers.size() > 0) {
                    for (int i = 0; i < NetworkRequest.this.headers.size(); i++) {
                        headers.putAll(NetworkRequest.this.headers);
                    }
                }
                return headers;
            }

        };

        CustomLog.i("Request URL = " + request.getUrl());

        // The tag is the url exactly as passed, the same string the error callback cancels by.
        request.setTag(url);
        this.lastRequest = this;
        MyApplication.get_sharedReqQueue().add(request);

    }

    /**
     * VolleyRequest 요청과 응답을 설정합니다.
     *
     * @param method 요청 Method type(GET, POST 등등).
     * @param url    요청할 URL.
     * @param res    응답을 관찰하는 리스너.
     * @param error  발생한 오류를 관찰할 에러 리스너.
     */
    public void requestAPI(int method, String url, Response.Listener<String> res, Response.ErrorListener error) {
        // Sends only what the caller gives: none of this object's headers, params or body are
        // used, no tag is set and the url is not prefixed.
        StringRequest request = new StringRequest(method, url, res, error);
        CustomLog.i("Request URL = " + request.getUrl());

        MyApplication.get_sharedReqQueue().add(request);
    }

    /**
     * Request를 사용하여 Body에 파라미터를 담아 요청을 보냅니다.
     * <p/>
     * URL과 HTTP에 정의된 요청 Method type (Get, Post, Put, Delete)를 지정해 줍니다.
     *
     * @param method    Request 요청 Method Type.
     * @param url       요청 URL.
     * @param _listener 응답값을 받을 리스너.
     */
    public void requestNewAPI(int method, final String url, OnNetworkResponseListener _listener) {
        this.listener = _listener;
        this.method = method;
        // The full address is stored so that retryRequest can tell which base it came from, while
        // the tag below uses the short url.
        requestUrl = GlobalAppDefine.NEW_API_ADDRESS + url;

        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("\nURL : " + requestUrl.toString());
        if (headers != null) {
            // only header names are logged, values may hold tokens
            strBuilder.append("\nHeader : " + headers.keySet().toString());
        }
        if (params != null) {
            strBuilder.append("\nBODY : " + params.toString());
        }

        CustomLog.d(("\n================request=================") +
                strBuilder.toString() +
                ("\n======================================="));


        StringRequest request = new StringRequest(method, GlobalAppDefine.NEW_API_ADDRESS + url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                CustomLog.d("ResponseSuccess!");
                StringBuilder strBuilder = new StringBuilder();
                strBuilder.append("\nURL : " + requestUrl.toString());
                if (response != null) {
                    strBuilder.append("\nBODY : " + response.toString());
                }

                CustomLog.d(("\n================ResponseSuccess================") +
                        strBuilder.toString() +
                        ("\n======================================="));

                if (listener != null) {
                    // A null or empty reply becomes onFailure(null); any other text is passed on
                    // unchecked, unlike jsonRequestAPI, which checks the return code.
                    if (!TextUtils.isEmpty(response)) {
                        listener.onSuccess(response);
                    } else {
                        listener.onFailure(null);
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                CustomLog.d("ResponseError!");

                StringBuilder strBuilder = new StringBuilder();
                strBuilder.append("\nURL : " + requestUrl.toString());
                if (error != null) {
                    strBuilder.append("\nERROR Message : " + error.toString());

                    // networkResponse is present only when the server answered with a status, so
                    // the code is logged just in that case.
                    if (error.networkResponse != null) {
                        int responseCode = error.networkResponse.statusCode;
                        strBuilder.append("\nERROR CODE : " + responseCode);
                    }
                }

                CustomLog.d(("\n========================ResponseFail========================") +
                        strBuilder.toString() +
                        ("\n=========================================="));

                if (listener != null) {
                    listener.onFailure(error);
                    // Cancels queued requests tagged with the short url, which matches the tag
                    // this method sets.
                    MyApplication.get_sharedReqQueue().cancelAll(url);
                }

            }
        }) {
            @Override
            public byte[] getBody() {
                // jsonBody wins over params: with jsonBody {"a":1} and param b=2 the body is
                // {"a":1} and b is not sent. The JSON text is encoded with the platform default
                // charset, the params with Volley's params encoding.
                if (NetworkRequest.this.jsonBody != null) {
                    return NetworkRequest.this.jsonBody.toString().getBytes();
                }
                Map<String, String> params = getParams();
                if (params != null && params.size() > 0) {
                    return encodeParams(params, getParamsEncoding());
                }

                // With neither a JSON body nor params, Volley sends no body.
                return null;
            }

            @Override
            public Map getHeaders() throws AuthFailureError {

                Map<String, String> headers = super.getHeaders();

                if (headers == null
                        || headers.equals(Collections.emptyMap())) {
                    headers = new HashMap<>();
                }
                if (NetworkRequest.this.headers.size() > 0) {
                    for (int i = 0; i < NetworkRequest.this.headers.size(); i++) {
                        headers.putAll(NetworkRequest.this.headers);
                    }
                }
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                // Returns the live map, so params added after queuing but before Volley reads the
                // body still go out.
                return NetworkRequest.this.params;
            }

        };

        CustomLog.i("Request URL = " + request.getUrl());

        request.setTag(url);
        this.lastRequest = this;
        MyApplication.get_sharedReqQueue().add(request);

    }


    /**
     * Request를 사용하여 Body에 파라미터를 담아 요청을 보냅니다.
     *
     * URL과 HTTP에 정의된 요청 Method type (Get, Post, Put, Delete)를 지정해 줍니다.
     * @param method Request 요청 Method Type.
     * @param url 요청 URL.
     * @param _listener 응답값을 받을 리스너.
     */
    public void requestAPI(int method, final String url, OnNetworkResponseListener _listener) {
        this.listener = _listener;
        this.method = method;
        // Same flow as requestNewAPI, but the url is prefixed with API_ADDRESS, which retryRequest
        // treats as the fallback base.
        requestUrl = GlobalAppDefine.API_ADDRESS + url;

        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("\nURL : " + requestUrl.toString());

        if (headers != null) {
            // only header names are logged, values may hold tokens
            strBuilder.append("\nHeader : " + headers.keySet().toString());
        }
        if (params != null) {
            strBuilder.append("\nBODY : " + params.toString());
        }

        CustomLog.d(("\n================request=================") +
                strBuilder.toString() +
                ("\n======================================="));

        StringRequest request = new StringRequest(method, GlobalAppDefine.API_ADDRESS + url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                CustomLog.d("ResponseSuccess!");
                StringBuilder strBuilder = new StringBuilder();
                strBuilder.append("\nURL : " + requestUrl.toString());
                if (response != null) {
                    strBuilder.append("\nBODY : " + response);

                }


                CustomLog.d(("\n================ResponseSuccess================") +
                        strBuilder.toString() +
                        ("\n======================================="));

                if (listener != null) {
                    // A null or empty reply is the only case treated as failure here; the return
                    // code in the text is left to the listener.
                    if (!TextUtils.isEmpty(response)) {
                        listener.onSuccess(response);
                    } else {
                        listener.onFailure(null);
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                CustomLog.d("ResponseError!");

                StringBuilder strBuilder = new StringBuilder();
                strBuilder.append("\nURL : " + requestUrl.toString());
                if (error != null) {
                    strBuilder.append("\nERROR Message : " + error.toString());

                    if (error.networkResponse != null) {
                        int responseCode = error.networkResponse.statusCode;
                        strBuilder.append("\nERROR CODE : " + responseCode);
                    }

                }

                CustomLog.d(("\n========================ResponseFail========================") +
                        strBuilder.toString() +
                        ("\n=========================================="));


                if (listener != null) {
                    listener.onFailure(error);

                    // Runs only when a listener is set, and cancels by the short url used as this
                    // request's tag.
                    MyApplication.get_sharedReqQueue().cancelAll(url);
                }
            }
        }) {
            @Override
            public byte[] getBody() {
                if (NetworkRequest.this.jsonBody != null) {
                    return NetworkRequest.this.jsonBody.toString().getBytes();
                }
                Map<String, String> params = getParams();
                if (params != null && params.size() > 0) {
                    // Reached only when jsonBody is null; params come from getParams below, the
                    // live map of this instance.
                    return encodeParams(params, getParamsEncoding());
                }

                return null;
            }

            @Override
            public Map getHeaders() throws AuthFailureError {

                Map<String, String> headers = super.getHeaders();

                if (headers == null
                        || headers.equals(Collections.emptyMap())) {
                    headers = new HashMap<>();
                }
                if (NetworkRequest.this.headers.size() > 0) {
                    // Same merge as in requestNewAPI: this object's headers are written over
                    // Volley's base headers.
                    for (int i = 0; i < NetworkRequest.this.headers.size(); i++) {
                        headers.putAll(NetworkRequest.this.headers);
                    }
                }
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                return NetworkRequest.this.params;
            }

        };

        CustomLog.i("Request URL = " + request.getUrl());

        request.setTag(url);
        // lastRequest only ever points to this instance, set again on each send.
        this.lastRequest = this;
        MyApplication.get_sharedReqQueue().add(request);

    }

    /**
     * Resends with the stored method and listener and the current headers, params and body. The
     * stored url carries its address, so it goes without it to the method that adds that address.
     */
    public void retryRequest() {
        // requestUrl is null until requestAPI or requestNewAPI has run, so a retry must follow one
        // of them.
        if (requestUrl.startsWith(GlobalAppDefine.NEW_API_ADDRESS)) {
            requestNewAPI(method, requestUrl.substring(GlobalAppDefine.NEW_API_ADDRESS.length()), listener);
        } else {
            // Any stored url not starting with NEW_API_ADDRESS is taken as an API_ADDRESS url:
            // API_ADDRESS + "x" is resent as requestAPI(method, "x", listener), which adds the
            // prefix again.
            requestAPI(method, requestUrl.substring(GlobalAppDefine.API_ADDRESS.length()), listener);
        }
    }

    public static void getImagePathFromURL(String url, final OnUrlImageResponceListener listener) {
        // Volley decodes the image scaled to fit within 1000 by 1000 pixels, keeping its aspect
        // ratio.
        ImageRequest request = new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        CustomLog.d("ResponseSuccess!!");
                        if (listener != null) {
                            // The file name is fixed, so each successful fetch overwrites the
                            // previous image; nothing is written when the listener is null.
                            String imagePath = MyApplication.getContext().getExternalCacheDir() + "/tmp_shareImage.jpg";
                            try {
                                // The copy gives a mutable ARGB_8888 bitmap, which is then written
                                // as a JPEG at quality 100.
                                Bitmap _bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                FileOutputStream _fos = new FileOutputStream(new File(imagePath));

                                _bitmap.compress(Bitmap.CompressFormat.JPEG, 100, _fos);
                                _fos.close();

                                CustomLog.d("path :: "+imagePath);
                            } catch (IOException e) {
                                e.printStackTrace();
                                listener.onFailure(new VolleyError(e));
                                return;
                            }
                            // Called only after the file was written and closed; an IOException
                            // from opening or closing the file goes to onFailure instead.
                            listener.onSuccess(imagePath);
                        }
                    }
                }, 1000, 1000,
                Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (listener != null) {
                            listener.onFailure(error);
                        }
                        // The error is logged after the listener has been told.
                        CustomLog.e(error.toString());
                    }
                });

        CustomLog.i("Request URL = " + request.getUrl());

        // No tag is set, so the cancelAll calls made by url do not reach this request.
        MyApplication.get_sharedReqQueue().add(request);

    }
}
