/*
 * Converts a user's university, karma and gender between server JSON and public fields, passing
 * fallbacks of "", 0 and -1 when reading.
 */
package com.elraria.models;

import android.util.Log;

import com.elraria.helpers.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WGUser {

    private static final String TAG = "User";

    public String universityShort;
    public double karma;
    public int gender;

    public static WGUser from(JSONObject json) {
        WGUser user = new WGUser();
        user.universityShort = JsonUtils.getStringOr(json, "university_short", "");
        user.karma = JsonUtils.getDoubleOr(json, "karma", 0);
        user.gender = JsonUtils.getIntOr(json,"gender", -1);
        return user;
    }

    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            // Writes the same three keys that from reads, so from can read this output back.
            result.put("university_short", universityShort)
                    .put("karma", karma)
                    .put("gender", gender);
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
        return result;
    }

}
