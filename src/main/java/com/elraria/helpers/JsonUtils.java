package com.elraria.helpers;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lookups that never throw. A missing field, or a value of the wrong type, gives the caller's
 * default, and the type error is logged.
 */
public class JsonUtils {

    private static final String TAG = "JsonUtils";

    /**
     * Attempts to return the value for field in object
     * @param object
     * @param field
     * @param defaultvalue returned if the value is not present or an exception occurs
     * @return
     */
    public static int getIntOr(JSONObject object, String field, int defaultvalue) {
        if (object.has(field)) {
            try {
                // A JSON null, or a string that isn't numeric, throws here and leaves the default
                // in place.
                defaultvalue = object.getInt(field);
            } catch (JSONException ex) {
                Log.e(TAG, "", ex);
            }
        }
        return defaultvalue;
    }

    /**
     * Attempts to return the value for field in object
     * @param object
     * @param field
     * @param defaultvalue returned if the value is not present or an exception occurs
     * @return
     */
    public static double getDoubleOr(JSONObject object, String field, double defaultvalue) {
        if (object.has(field)) {
            try {
                defaultvalue = object.getDouble(field);
            } catch (JSONException ex) {
                Log.e(TAG, "", ex);
            }
        }
        return defaultvalue;
    }

    /**
     * Attempts to return the value for field in object
     * @param object
     * @param field
     * @param defaultvalue returned if the value is not present, is "null" or empty, or an exception occurs
     * @return
     */
    public static String getStringOr(JSONObject object, String field, String defaultvalue) {
        String result = defaultvalue;
        if (object.has(field)) {
            try {
                // Non-string values are converted to text, and a JSON null comes back as "null".
                // That is why that text maps to the default too.
                result = object.getString(field);
                if ("null".equals(result) || "".equals(result)) {
                    result = defaultvalue;
                }
            } catch (JSONException ex) {
                Log.e(TAG, "", ex);
            }
        }
        return result;
    }

    /**
     * Attempts to return the value for field in object
     * @param object
     * @param field
     * @param defaultValue returned if the value is not present or an exception occurs
     * @return
     */
    public static JSONObject getObjectOr(JSONObject object, String field, JSONObject defaultValue) {
        JSONObject result = null;
        if (object.has(field)) {
            try {
                result = object.getJSONObject(field);
            } catch (JSONException ex) {
                Log.e(TAG, "", ex);
            }
        }
        // Also covers a field that holds a non-object. A null default yields null.
        if (result == null) result = defaultValue;
        return result;
    }

    /**
     * Attempts to return the value for field in object
     * @param object
     * @param field
     * @param defaultValue returned if the value is not present or an exception occurs
     * @return
     */
    public static boolean getBooleanOr(JSONObject object, String field, boolean defaultValue) {
        boolean result = defaultValue;
        if (object.has(field)) {
            try {
                // Besides true and false, the strings "true" and "false" in any case are accepted.
                result = object.getBoolean(field);
            } catch (JSONException ex) {
                Log.e(TAG, "", ex);
            }
        }
        return result;
    }
}
