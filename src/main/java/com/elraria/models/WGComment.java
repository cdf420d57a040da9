/*
 * Maps a comment between server JSON and a plain object with public fields; from reads each key
 * through JsonUtils with a fallback, and toJson writes most of them back.
 */
package com.elraria.models;

import android.util.Log;

import com.elraria.helpers.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WGComment {
    private static final String TAG = "Comment";

    public String id;
    public String text;
    public int count;
    public int vote;

    public boolean deletable;
    public String createdDate;

    public WGUser user;

    public static WGComment from(JSONObject json) {
        WGComment comment = new WGComment();
        comment.id = JsonUtils.getStringOr(json, "id", "");
        comment.text = JsonUtils.getStringOr(json, "text", "");
        comment.count = JsonUtils.getIntOr(json, "count", 0);

        // The vote is read from a nested "vote" object's own "vote" key, with -1 passed as the
        // fallback and also used when the object is absent.
        JSONObject voteObject = JsonUtils.getObjectOr(json, "vote", null);
        if (voteObject != null) {
            comment.vote = JsonUtils.getIntOr(voteObject, "vote", -1);
        } else {
            comment.vote = -1;
        }

        comment.deletable = JsonUtils.getBooleanOr(json, "deletable", false);
        comment.createdDate = JsonUtils.getStringOr(json, "created_date", "");

        JSONObject userJsonObject = JsonUtils.getObjectOr(json, "user", null);
        // user stays null when no "user" object is present.
        if (userJsonObject != null) {
            comment.user = WGUser.from(userJsonObject);
        }

        return comment;
    }

    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            // vote is not written, so from(toJson()) yields -1 for it; a null user makes org.json
            // drop the "user" key.
            result.put("id", id)
                    .put("text", text)
                    .put("count", count)
                    .put("deletable", deletable)
                    .put("created_date", createdDate)
                    .put("user", user != null ? user.toJson() : null);
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
        return result;
    }

}
