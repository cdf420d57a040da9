package com.elraria.models;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A notification kept in Realm, keyed by the server's id. The placeholder row shown when there
 * are none has id -1. pollId and feedId are 0 when the notification points at no poll or feed.
 */
public class Notifications extends RealmObject {

    private static final String TAG = "Notifications";

    @PrimaryKey
    private int id;
    private String title;
    private String body;
    private String emoji;
    private Date createdAt;
    private int pollId;
    private int feedId;
    private boolean clicked;

    /**
     * Sets the fields whose JSON keys differ from the field names: created_date (UTC,
     * "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), poll_id and feed_id. A missing or null id gives 0. Must
     * run inside the transaction that wrote the object.
     */
    public static void updateFromJSONObject(Notifications notification, JSONObject json) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            notification.setCreatedAt(format.parse(json.getString("created_date")));
        } catch (ParseException e) {
            Log.e(TAG, "", e);
        }
        notification.pollId = json.optInt("poll_id", 0);
        notification.feedId = json.optInt("feed_id", 0);
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getEmoji() {
        return emoji;
    }

    public void setEmoji(String emoji) {
        this.emoji = emoji;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public int getPollId() {
        return pollId;
    }

    public int getFeedId() {
        return feedId;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }
}
