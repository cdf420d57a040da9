/*
 * Issues JSON-array requests whose URL and headers come from WGJsonObjectRequest, so they share
 * its base URL and header set.
 */
package com.elraria.helpers;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;

import java.util.Map;

public class RestClientArray extends JsonArrayRequest {
    private final static String TAG = "WGAPIRequest";

    public RestClientArray(String resource, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(WGJsonObjectRequest.getBaseUrl() + resource, listener, errorListener);
        Log.i(TAG, "Request, url=" + getUrl());
    }

    @Override
    public Map getHeaders() throws AuthFailureError {
        return WGJsonObjectRequest.getHeader();
    }
}
