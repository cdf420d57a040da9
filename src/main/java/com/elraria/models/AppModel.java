/*
 * Holds app-wide state in memory: poll JSON keyed by poll id, announcements keyed by feed, the
 * current user object and three feature-item lists, and announces changes on a Guava EventBus.
 * Writers such as savePollObject and the update methods post one of the inner event classes, and
 * subscribers register through getEventBus. Poll data sits in a static map, so every AppModel
 * instance reads and writes the same polls, while announcements, deleted feeds and feature lists
 * belong to each instance.
 */
package com.elraria.models;

import android.content.Context;
import android.util.Log;

import com.google.common.eventbus.EventBus;
import com.elraria.elraria.WGApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppModel {

    private static final String TAG = "AppModel";

    /**
     * Static, so shared by every instance; keys are the polls' "id" strings.
     */
    private static Map<String, JSONObject> pollData = new HashMap<String, JSONObject>();

    /**
     * Latest announcement object per "feed" value; a later save with the same feed replaces it.
     */
    private final Map<String, JSONObject> announcement = new HashMap<String, JSONObject>();
    private JSONObject userObject;

    List<FeatureItem> explorePageFeatureItems = new ArrayList<FeatureItem>();
    List<FeatureItem> homePageFeatureItems = new ArrayList<FeatureItem>();
    List<FeatureItem> allFeatureItems = new ArrayList<FeatureItem>();
    /**
     * Feed values hidden by deleteAnnouncementObject; saveAnnouncementArray skips them.
     */
    private final Set<String> deletedAnnouncement = new HashSet<String>();

    /**
     * Guava's EventBus delivers each posted object to subscriber methods whose parameter type
     * matches it, synchronously on the posting thread.
     */
    private final EventBus eventBus = new EventBus();
    private Context context;

    public AppModel(Context context) {
        this.context = context;
    }

    /**
     * The notify methods only post an event; they change no stored data, so callers update storage
     * separately.
     */
    public void notifyPollAdded(String pollId) {
        eventBus.post(new AppModel.PollAddedEvent(pollId));
    }

    public void notifyFavoriteAdded(String pollId) {
        eventBus.post(new AppModel.FavoriteAddedEvent(pollId));
    }

    public void notifyFavoriteRemoved(String pollId) {
        eventBus.post(new AppModel.FavoriteRemovedEvent(pollId));
    }

    public void notifyCommentAdded(String pollId) {
        eventBus.post(new AppModel.CommentPostedEvent(pollId));
    }
    public void notifyCommentRemoved(String pollId) {
        eventBus.post(new AppModel.CommentRemovedEvent(pollId));
    }

    public EventBus getEventBus() {
        return eventBus;
    }

	public String savePollObject(JSONObject json) {
        // Locks the object returned by the application's getAppModel; savePollArray locks the same
        // object and calls in here, which Java's reentrant monitors allow.
        synchronized(WGApplication.getInstance().getAppModel()) {
    	    String id;
            try {
                id = json.getString("id");
            } catch (JSONException e) {
                Log.e(TAG, "", e);
                return null;
            }
            // Replaces any earlier JSON for the same id, then posts PollUpdatedEvent for it.
            pollData.put(id, json);
            eventBus.post(new PollUpdatedEvent(id));
            return id;
        }
	}

    public boolean deletePollObject(String pollId) {
        // Posts PollDeletedEvent only when an entry was actually removed; an unknown id just
        // returns false.
        boolean result = pollData.remove(pollId) != null;

        if (result) {
            eventBus.post(new PollDeletedEvent(pollId));
        }
        return result;
    }

    public JSONObject getPollObject(String pollId) {

        return pollData.get(pollId);
    }

    public void saveAnnouncementArray (JSONArray arrayResponse) {
        for(int i = 0; i < arrayResponse.length(); i++) {
            try {
                // Entries without a "feed" are printed and skipped, and the rest of the array is
                // still processed.
                JSONObject adObj = (JSONObject) arrayResponse.get(i);
                String feedId = adObj.getString("feed");

                if (!deletedAnnouncement.contains(feedId)) {
                    announcement.put(feedId, adObj);
                }
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }
    }
    public void clearAnnouncement() {
        announcement.clear();
    }

    public boolean deleteAnnouncementObject(String feedId) {
        // Only marks the feed; an announcement already stored is still returned by
        // getAnnouncementArray until clearAnnouncement runs and a later save skips it. Always
        // returns true.
        deletedAnnouncement.add(feedId);
        return true;
    }

    public Set<String> getDeletedAnnouncementSet() {
        // Returns the live set, so changes made by callers affect later saveAnnouncementArray
        // calls.
        return deletedAnnouncement;
    }

    public JSONObject getAnnouncementArray (String feedId) {
        return announcement.get(feedId);
    }



    public JSONObject getUserObject() {
        return userObject;
    }

    public void setUserObject(JSONObject object) {
        userObject = object;
    }

    public void notifyUserObjectUpdated(JSONObject response) {
        // Posts the response without storing it; setUserObject is the separate step that updates
        // userObject.
        eventBus.post(new updatedUserObject(response));
    }

    public void notifyPollResponse(JSONObject pollResponse) {
        eventBus.post(new pollResponse(pollResponse));
    }

    public void notifyAnnouncementResponse() {
        eventBus.post(new AnnoncementUpdateEvent());
    }

    public Context getContext() {
        return this.context;
    }

    // SAVE ALL FEATURE ITEMS
    public void saveFeatureItems (List<FeatureItem> featureItems) {
        this.allFeatureItems = featureItems;
    }
    // GET ALL FEATURE ITEMS
    public List<FeatureItem> getAllFeatureItems () {
        return (this.allFeatureItems != null) ? this.allFeatureItems : null;
    }


    // SAVE FEATURE ITEMS -> EXPLORE PAGE
    public void saveExplorePageFeatureItems (List<FeatureItem> featureItems) {
        // Unlike updateExplorePageFeatureItems, stores the list without posting an event.
        this.explorePageFeatureItems = featureItems;
    }
    // GET FEATURE ITEMS -> EXPLORE PAGE
    public List<FeatureItem> getExplorePageFeatureItems () {
        return (this.explorePageFeatureItems != null) ? this.explorePageFeatureItems : null;
    }

    public void updateExplorePageFeatureItems (List<com.elraria.models.FeatureItem> explorePageFeatureItems)
    {
        this.explorePageFeatureItems  = explorePageFeatureItems;
        eventBus.post(new UpdateExplorePageFeatureItems(explorePageFeatureItems));
    }


    // SAVE FEATURE ITEMS -> HOME PAGE
    public void saveHomePageFeatureItems (List<FeatureItem> featureItems) {
        this.homePageFeatureItems = featureItems;
        // Posts the list itself rather than a wrapper event, so only subscribers whose parameter
        // accepts a List receive it; updateHomePageFeatureItems posts UpdateHomePageFeatureItems
        // instead.
        eventBus.post(homePageFeatureItems);
    }
    // GET FEATURE ITEMS -> HOME PAGE
    public List<FeatureItem> getHomePageFeatureItems () {
        return (this.homePageFeatureItems != null) ? this.homePageFeatureItems : null;
    }
    public void updateHomePageFeatureItems (List<FeatureItem> homePageFeatureItems)
    {
        this.homePageFeatureItems = homePageFeatureItems;
        eventBus.post(new UpdateHomePageFeatureItems(homePageFeatureItems));
    }


    /**
     * These event types are inner, non-static classes, so each instance is tied to the AppModel
     * that creates it.
     */
    public class UpdateExplorePageFeatureItems implements AppModel.Event {
        public final List<FeatureItem> updatedFeatureItems;
        public UpdateExplorePageFeatureItems(List<FeatureItem> updatedFeatureItems) {
            this.updatedFeatureItems = updatedFeatureItems;
        }
    }

    public class UpdateHomePageFeatureItems implements AppModel.Event {
        public final List<FeatureItem> updatedFeatureItems;
        public UpdateHomePageFeatureItems(List<FeatureItem> updatedFeatureItems) {
            this.updatedFeatureItems = updatedFeatureItems;
        }
    }


    //--------------------------------------------
    //   Events: register with `getEventBus`
    //--------------------------------------------

    public interface Event {}

    public class PollAddedEvent implements Event {
        public final String pollId;
        public PollAddedEvent(String pollId) {
            this.pollId = pollId;
        }
    }

    public class NewPollAddedEvent implements Event {
        public final String pollId;

        public NewPollAddedEvent(String pollId) {
            this.pollId = pollId;
        }
    }

    public class PollDeletedEvent implements Event {
        public final String pollId;
        public PollDeletedEvent(String pollId) {
            this.pollId = pollId;
        }
    }

    public class PollUpdatedEvent implements Event {
        public final String pollId;
        public PollUpdatedEvent(String pollId) {
            this.pollId = pollId;
        }
    }

    public class FavoriteAddedEvent implements Event {
        public final String pollId;
        public FavoriteAddedEvent(String pollId) {
            this.pollId = pollId;
        }
    }

    public class FavoriteRemovedEvent implements Event {
        public final String pollId;
        public FavoriteRemovedEvent(String pollId) {
            this.pollId = pollId;
        }
    }

    public class CommentPostedEvent implements Event {
        public final String pollId;
        public CommentPostedEvent(String pollId) {
            this.pollId = pollId;
        }
    }

    public class CommentRemovedEvent implements Event {
        public final String pollId;
        public CommentRemovedEvent(String pollId) {
            this.pollId = pollId;
        }
    }

    public class updatedUserObject implements Event {
        public final JSONObject userObject;
        public updatedUserObject(JSONObject userObject) {
            this.userObject = userObject;
        }
    }

    public class pollResponse implements Event {
        public final JSONObject pollResponse;

        public pollResponse(JSONObject pollResponse) {
            this.pollResponse = pollResponse;
        }
    }

    /**
     * Carries no data, so receivers must query the model themselves.
     */
    public class AnnoncementUpdateEvent implements Event {
        public AnnoncementUpdateEvent(){

        }
    }

    //--------------------------
    //   Public Ad-hoc methods
    //--------------------------

    public ArrayList<String> savePollArray(JSONArray pollArray) {
        // ensure only a single thread is active for this section.
        synchronized(WGApplication.getInstance().getAppModel()) {

            // Ids come back in array order; elements with "deleted" true are skipped, elements
            // lacking a boolean "deleted" are logged and skipped, and an element without "id" adds
            // null because savePollObject returns null. Three elements with the second marked
            // deleted yield two ids.
            ArrayList<String> newPollIds = new ArrayList<String>();
            for (int i = 0; i < pollArray.length(); ++i) {
                try {
                    JSONObject json = pollArray.getJSONObject(i);

                    if (json.getBoolean("deleted")) {
                        continue;
                    }

                    String id = savePollObject(json);
                    newPollIds.add(id);
                } catch (JSONException ex) {
                    Log.e(TAG, "", ex);
                }
            }
            return newPollIds;
        }
    }

    public int getNumberOfPollsInFeed() {
        // Counts every poll in the shared static map, whichever instance saved it.
        return pollData.size();
    }


    public FeatureItem getFeatureItemFromId (int feedId) {
        // Linear scan of allFeatureItems returning the first item with a matching feed id, or null
        // when none matches.
        FeatureItem found = null;
        for (FeatureItem fi : allFeatureItems)
        {
            if (fi.getFeedId() == feedId) {
                found = fi;
                break;
            }
        }
        return found;
    }

}
