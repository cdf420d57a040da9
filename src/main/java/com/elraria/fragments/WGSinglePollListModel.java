/*
 * Base for feed models whose subclasses build the PollList that WGSinglePollListFragment shows for
 * one feed.
 */
package com.elraria.fragments;

import com.elraria.models.feed.PollList;

/**
 * An abstract poll list model
 */
public abstract class WGSinglePollListModel extends WGPollListModelBase {

    public WGSinglePollListModel(String defaultFeedId, int type,String defaultBanner) {
        super(defaultFeedId, type,defaultBanner);
    }

    public abstract PollList createPollList();

}
