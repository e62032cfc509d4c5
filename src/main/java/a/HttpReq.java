/*
 * Wraps one shared Volley queue for the app's HTTP calls; init() must run first, and until it does
 * every request method returns without sending anything or calling rsp. Each GET and POST variant
 * builds a StringRequest with the same Accept header and a bearer Authorization header built from
 * Settings.getUserKey(). Each one turns off caching and retries and reports through HttpRsp.onRsp
 * on Volley's delivery thread. Success passes the body. Failure passes null, except in the tagged
 * variants, which pass on any error body through processRsp. getImageLoader() puts image loading
 * on the same queue.
 */
package a;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pelrotor.apptowtruck.Others.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpReq {
    /**
     * Null until init(); every request method checks it and does nothing when it is null.
     */
    static RequestQueue requestQueue = null;
    /**
     * Built lazily by getImageLoader.
     */
    static ImageLoader imgLoader = null;


    public static void init(Context mCtx) {
        // Each call replaces the queue, and requests already added stay on the earlier queue.
        requestQueue = Volley.newRequestQueue(mCtx);
    }

    // --------------------------------------

    public static void get(String url, final HttpRsp rsp) {
        get(url, 60 * 1000, rsp);
    }

    // --------------------------------------


    public static void get(String url, int timeout, final HttpRsp rsp) {

        // Any exception while building or enqueueing is swallowed, and rsp is then never called.
        try {
            if (requestQueue != null) {

                StringRequest stringRequest = new StringRequest(  //
                        Request.Method.GET,  //
                        url,  //
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                rsp.onRsp(response);
                            }
                        },  //
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Error status, error body and timeouts are all reduced to null
                                // here.
                                rsp.onRsp(null);
                            }
                        }  //
                ) {
                    protected Map<String, String> getParams() throws AuthFailureError {
                        return new HashMap<String, String>();
                    }

                    public Map<String, String> getHeaders()  //
                            throws AuthFailureError {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Accept", "application/vnd.pelrotor.v1.2+json");

                        // The key is read when Volley builds the headers for sending, not when
                        // get() is called, so a key changed in between is the one used.
                        String userKey = Settings.getUserKey();
                        headers.put("Authorization", "Bearer " + userKey);
                        return headers;
                    }
                };
                // Responses are not stored in Volley's cache, so each call goes to the network.
                stringRequest.setShouldCache(false);
                // Zero retries means a single attempt that fails after timeout ms; the backoff
                // multiplier of 1 has no effect without retries.
                stringRequest.setRetryPolicy(   //
                        new DefaultRetryPolicy(timeout, 0, 1));
                requestQueue.add(stringRequest);
            }
        } catch (Exception ignored) {
        }
    }

    // --------------------------------------

    public static void post(String url, String postData, final HttpRsp rsp) {
        // Default timeout of 60 s.
        post(url, postData, 60 * 1000, rsp);
    }

    // --------------------------------------

    public static void post(String url, //
                            final String postData, int timeout, final HttpRsp rsp) {
        try {
            if (requestQueue != null) {
                StringRequest stringRequest = new StringRequest( //
                        Request.Method.POST,  //
                        url,  //
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                rsp.onRsp(response);
                            }
                        },  //
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                rsp.onRsp(null);
                            }
                        }  //
                ) {
                    protected Map<String, String> getParams() throws AuthFailureError {
                        return new HashMap<String, String>();
                    }

                    public Map<String, String> getHeaders()  //
                            throws AuthFailureError {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Accept", "application/vnd.pelrotor.v1.2+json");

                        String userKey = Settings.getUserKey();
                        headers.put("Authorization", "Bearer " + userKey);
                        return headers;
                    }

                    // The body is postData as raw text; overriding getBody bypasses Volley's form
                    // encoding of getParams, so the empty params map has no effect here.
                    public String getBodyContentType() {
                        return "text/plain;charset=utf-8";
                    }

                    public byte[] getBody() throws AuthFailureError {
                        // String.getBytes() encodes with the platform default charset.
                        return postData.getBytes();
                    }
                };
                stringRequest.setShouldCache(false);
                stringRequest.setRetryPolicy(  //
                        new DefaultRetryPolicy(timeout, 0, 1));
                requestQueue.add(stringRequest);
            }
        } catch (Exception ignored) {
        }
    }

    // --------------------------------------

    public static void post(Object cancelObj, String url,  //
                            final HashMap<String, String> params, int timeout, final HttpRsp rsp) {
        try {
            if (requestQueue != null) {

                // Logs the method, URL and any params through L before sending.
                L.t("post");
                L.t(url);
                if (params != null) {
                    L.th(params);
                }

                StringRequest stringRequest = new StringRequest( //
                        Request.Method.POST,  //
                        url,  //
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                rsp.onRsp(response);
                            }
                        },  //
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                processRsp(error, rsp);
                            }
                        }  //
                ) {
                    // Volley form-encodes this map as the request body; null or empty params means
                    // the request carries no body.
                    protected Map<String, String> getParams() throws AuthFailureError {
                        if (params == null) {
                            return new HashMap<String, String>();
                        }

                        return params;
                    }

                    public Map<String, String> getHeaders()  //
                            throws AuthFailureError {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Accept", "application/vnd.pelrotor.v1.2+json");

                        String userKey = Settings.getUserKey();
                        headers.put("Authorization", "Bearer " + userKey);
                        return headers;
                    }
                };

                // Timeouts under 300 ms count as unset: 0 or 299 become 60000, while 300 stays
                // 300.
                if (timeout < 300) {
                    timeout = 60 * 1000;
                }

                stringRequest.setShouldCache(false);
                stringRequest.setRetryPolicy(  //
                        new DefaultRetryPolicy(timeout, 0, 1));
                // Requests that share cancelObj can be cancelled together through Volley's
                // cancelAll on requestQueue.
                stringRequest.setTag(cancelObj);
                requestQueue.add(stringRequest);
            }
        } catch (Exception ignored) {
        }
    }

    // --------------------------------------

    public static void get(Object cancelObj, String path, final HashMap<String, String> params,  //
                           int timeout, final HttpRsp rsp) {

        try {
            if (requestQueue != null) {

                L.t("get");

                // Example: params {q="a b"} gives path + "?q=a+b&". Every pair, the last one too,
                // is followed by '&', and an empty map gives path + "?".
                String url = path;
                if (params != null) {
                    int sz = params.size();
                    StringBuilder b = new StringBuilder(sz * 4);

                    try {
                        for (Map.Entry<String, String> p : params.entrySet()) {
                            b.append(URLEncoder.encode(p.getKey(), "UTF-8"));
                            b.append('=');
                            // A null key or value makes URLEncoder throw NullPointerException,
                            // which the outer catch swallows, so nothing is sent and rsp is not
                            // called.
                            b.append(URLEncoder.encode(p.getValue(), "UTF-8"));
                            b.append('&');
                        }

                        url = path + "?" + b.toString();

                    } catch (UnsupportedEncodingException ex) {
                        // If encoding fails, the request goes to the bare path with no query.
                        ex.printStackTrace();
                    }
                }

                L.t(url);

                StringRequest strReq = new StringRequest( //
                        Request.Method.GET,  //
                        url,  //
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String rspVars) {
                                rsp.onRsp(rspVars);
                            }
                        },  //
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                processRsp(error, rsp);
                            }
                        }  //
                ) {

                    // There is no getParams override, so a GET carries parameters only in the
                    // query string built above.
                    public Map<String, String> getHeaders()  //
                            throws AuthFailureError {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Accept", "application/vnd.pelrotor.v1.2+json");

                        String userKey = Settings.getUserKey();
                        headers.put("Authorization", "Bearer " + userKey);
                        return headers;
                    }
                };

                if (timeout < 300) {
                    timeout = 60 * 1000;
                }

                strReq.setShouldCache(false);
                strReq.setRetryPolicy(  //
                        new DefaultRetryPolicy(timeout, 0, 1));
                strReq.setTag(cancelObj);
                requestQueue.add(strReq);
            }
        } catch (Exception ignored) {
        }
    }

    // --------------------------------------

    public static synchronized ImageLoader getImageLoader() {
        // synchronized so that concurrent first calls build a single loader; it binds whatever
        // requestQueue holds at that moment, so init() has to run before this.
        if (imgLoader == null) {
            imgLoader = new ImageLoader(requestQueue, new BitmapLruCache());
            // A delay of 0 delivers each image as soon as it is ready, without batching responses.
            imgLoader.setBatchedResponseDelay(0);
        }
        return imgLoader;
    }

    // --------------------------------------
    private static void processRsp(VolleyError error, final HttpRsp rsp) {
        // networkResponse is null when no reply arrived, for example on a timeout or with no
        // connection, and rsp then gets null.
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null && networkResponse.data != null) {
            // A server error reply has its body decoded with the default charset and handed over,
            // so rsp receives error bodies through the same call as successful ones.
            rsp.onRsp(new String(networkResponse.data));
            return;
        }
        rsp.onRsp(null);
    }
}
