package com.elraria.services;

import android.util.Log;

import com.elraria.helpers.JsonUtils;
import com.elraria.models.FeatureItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns API responses into app models.
 */
public class WGService {

    private static final String TAG = "WGService";

    /**
     * One FeatureItem per feed of a feeds/ response, in response order. The feed's "name" becomes
     * the display name; the feed name stays empty, so getFeedNameOrId gives the id. A feed without
     * an id or category is logged and left out. The list is a new ArrayList the caller may change.
     */
    public static List<FeatureItem> parseFeaturedItems(JSONArray feeds) {
        List<FeatureItem> items = new ArrayList<FeatureItem>();
        for (int i = 0; i < feeds.length(); i++) {
            try {
                JSONObject feed = feeds.getJSONObject(i);
                items.add(new FeatureItem("",
                        feed.getInt("id"),
                        feed.getInt("category"),
                        JsonUtils.getStringOr(feed, "image_source", null),
                        JsonUtils.getStringOr(feed, "name", ""),
                        JsonUtils.getBooleanOr(feed, "subscribed", false)));
            } catch (JSONException e) {
                Log.e(TAG, "", e);
            }
        }
        return items;
    }
}
