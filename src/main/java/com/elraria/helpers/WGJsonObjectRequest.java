package com.elraria.helpers;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elraria.elraria.SessionManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A JSON object request against the versioned API. It carries the session token unless it was
 * built for a call made before a token exists (signup, phone login).
 */
public class WGJsonObjectRequest extends JsonObjectRequest {
    private final static String TAG = "WGAPIRequest";

    /**
     * The system property that points the app at another server, such as a local stub.
     */
    public static final String BASE_URL_PROPERTY = "elraria.api.url";
    private static final String DEFAULT_BASE_URL = "https://api.service.example/api/v3/";

    private final boolean withToken;

    /**
     * resource is appended right after the versioned base path, as in "users/info/". body may be
     * null. The request carries the session token.
     */
    public WGJsonObjectRequest(Context context, int method, String resource, JSONObject body,
                               Response.Listener<JSONObject> listener,
                               Response.ErrorListener errorListener) {
        this(method, resource, body, listener, errorListener, true);
    }

    /**
     * withToken false sends no session token; signup and phone login use it, since no token
     * exists yet.
     */
    public WGJsonObjectRequest(int method, String resource, JSONObject body,
                               Response.Listener<JSONObject> listener,
                               Response.ErrorListener errorListener, boolean withToken) {
        super(method, getBaseUrl() + resource, body, listener, errorListener);
        this.withToken = withToken;
        Log.i(TAG, "Request, url=" + getUrl());
    }

    /**
     * The versioned base every resource is appended to. It is read on each call, so a run or test
     * can set the property at any time.
     */
    public static String getBaseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
    }

    /**
     * The headers of a signed-in request: "Authorization: Token <key>" with the token kept by
     * SessionManager, or no header while there is no token.
     */
    public static Map<String, String> getHeader() {
        Map<String, String> headers = new HashMap<String, String>();
        String token = SessionManager.getInstance().getToken();
        if (token != null) {
            headers.put("Authorization", "Token " + token);
        }
        return headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (withToken) {
            return getHeader();
        }
        return super.getHeaders();
    }
}
