/*
 * Describes one feed as an immutable value that can be serialized and posted on AppModel's event
 * bus, since it implements AppModel.Event. Its category drives the boolean type checks and,
 * together with the subscription flag, decides whether the feed is placed on the home or explore
 * page.
 */
package com.elraria.models;

import android.text.TextUtils;

import com.elraria.elraria.Constants;

import java.io.Serializable;

public class FeatureItem implements Serializable, AppModel.Event {

    public enum FeedPlaceholder {
        EXPLORE,
        HOME
    }

    private final String feedName;
    private final int category;
    private final int feedId;
    private final String imageSource;
    private final String displayName;
    private final boolean subscribed;

    public FeatureItem(int feedId, int category, String imageSource, String displayName) {
        // Builds an unsubscribed item with an empty feed name, so getFeedNameOrId returns the id
        // and placement depends on category alone.
        this("", feedId, category, imageSource, displayName, false);
    }

    public FeatureItem(String feedName, int feedId, int category, String imageSource, String displayName, boolean subscribed) {
        this.feedName = feedName;
        this.category = category;
        this.feedId = feedId;
        this.imageSource = imageSource;
        this.displayName = displayName;
        this.subscribed = subscribed;
    }

    // CATEGORY HELPERS
    public int getCategory() {
        return category;
    }
    public boolean isGlobalFeed() {
        return Constants.FEED_CATEGORY_FEATURED == category;
    }
    public boolean isLocalFeed() {return Constants.FEED_CATEGORY_LOCAL == category;}
    public boolean isCampusFeed() {
        return Constants.FEED_CATEGORY_CAMPUS == category;
    }
    public boolean isAllFeed() {return Constants.FEED_CATEGORY_ALL == category;}
    /**
     * Compares the decimal text of category with "3", so it is true exactly when category is 3.
     */
    public boolean isPrivate() {return "3".equals(""+category);}

    public int getFeedId() {
        return feedId;
    }

    public String getImageSource() {
        return imageSource;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFeedName() {
        return this.feedName;
    }

    // If we don't have a name, return the feed id as a string.
    @Deprecated
    public String getFeedNameOrId()
    {
        // Falls back to the id when the name is null or empty; feedId 42 with name "" yields "42".
        return !TextUtils.isEmpty(feedName) ? feedName : Integer.toString(feedId);
    }

    public FeedPlaceholder getFeedDisplayLocation()
    {
        // HOME when subscribed or when category is in Constants.HOME_FEEDS_SET; EXPLORE only when
        // neither holds.
        return (!subscribed && !Constants.HOME_FEEDS_SET.contains(category)) ?
                FeedPlaceholder.EXPLORE : FeedPlaceholder.HOME;
    }
}
