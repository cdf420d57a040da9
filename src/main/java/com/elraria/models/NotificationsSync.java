/*
 * Fetches the user's notifications from the server and mirrors them into the local Realm database.
 * performSync queues a GET request; on success the response's "user_notifications" array is
 * written row by row into Realm, a placeholder row with id -1 is added or removed to show or hide
 * an empty-state message, and the query of all Notifications is handed to the calling fragment. A
 * failed request is ignored, so the fragment gets no callback then.
 */
package com.elraria.models;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elraria.fragments.WGMyElrariaFragment;
import com.elraria.helpers.WGJsonObjectRequest;
import com.elraria.elraria.WGApplication;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsSync {

    /**
     * Static, so each response overwrites the array left by the previous sync.
     */
    static JSONArray arrayResponse;
    /**
     * Static and replaced on every performSync; the response handler opens Realm with it, so it
     * holds whichever context the latest call passed.
     */
    private static Context context;
    public static void performSync(Context context, final Fragment callingFragment) {

        NotificationsSync.context = context;

        // Built here but handed off only by trackRequest at the end of the method.
        JsonObjectRequest getRequest =  new WGJsonObjectRequest(NotificationsSync.context, Request.Method.GET, "users/notifications/", null,
            new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // If the key is missing, the handler returns before opening Realm, so the
                        // fragment is not called.
                        arrayResponse = response.getJSONArray("user_notifications");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }

                    Realm realm = Realm.getInstance(NotificationsSync.context);
                    // Queried before any of the writes below; this same result object is what the
                    // fragment receives.
                    RealmResults<Notifications> trueNotifications = realm.where(Notifications.class).findAll();

                    // Create no notifications message
                    if (trueNotifications.size() == 0 && arrayResponse.length() == 0) {
                        // The placeholder is added only when Realm holds no rows at all and the
                        // server sent none; since the placeholder itself counts as a row, a later
                        // empty sync does not add a second one.
                        realm.beginTransaction();
                        Notifications emptyNotifications = realm.createObject(Notifications.class);
                        emptyNotifications.setId(-1);
                        emptyNotifications.setTitle("No notifications to show.");
                        emptyNotifications.setBody("Try posting a poll or comment!");
                        emptyNotifications.setEmoji("\uD83D\uDE34");
                        emptyNotifications.setCreatedAt(new Date(System.currentTimeMillis()));

                        realm.commitTransaction();
                    } else if (arrayResponse.length() != 0) {
                        // Check if there is "no notifications" message, if so, hide!
                        Notifications emptyNotifications = realm.where(Notifications.class).equalTo("id", -1).findFirst();
                        // Reached only when the server returned notifications, so the placeholder
                        // disappears once real rows arrive.
                        if (emptyNotifications != null) {
                            realm.beginTransaction();
                            emptyNotifications.removeFromRealm();
                            realm.commitTransaction();
                        }
                    }

                    for (int i = 0; i < arrayResponse.length(); i++) {
                        try {
                            // Each notification is written in its own transaction. Elements that
                            // fail to parse are printed and skipped, their transaction cancelled.
                            realm.beginTransaction();
                            JSONObject obj = arrayResponse.getJSONObject(i);
                            // Inserts or updates from the JSON, then passes the row and the same
                            // JSON to Notifications.updateFromJSONObject inside the same
                            // transaction.
                            Notifications notification = realm.createOrUpdateObjectFromJson(Notifications.class, obj);
                            Notifications.updateFromJSONObject(notification, obj);
                            realm.commitTransaction();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            realm.cancelTransaction();
                        }
                    }

                    // The caller must be a WGMyElrariaFragment or null; any other fragment
                    // fails this cast.
                    if(callingFragment != null){
                        ((WGMyElrariaFragment) callingFragment).result(trueNotifications);
                    }
                    realm.close();
                }
            }
            , new Response.ErrorListener() {
                // Empty, so a failed request leaves Realm unchanged and calls no one.
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

        WGApplication.getInstance().trackRequest(getRequest);
    }

    /**
     * Callback shape with one method receiving the Realm query of notifications.
     */
    public interface NotificationSyncResult {
        public void result(RealmResults<Notifications> trueNotifications);
    }
}
