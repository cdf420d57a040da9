/*
 * Base model plus a factory for poll lists in a chosen order, called by sub-tab models.
 */
package com.elraria.fragments;

import com.elraria.models.feed.PollList;

public abstract class WGPollListModel extends WGPollListModelBase {

	public WGPollListModel(String defaultFeedId, int type, String defaultBanner) {
		super(defaultFeedId, type, defaultBanner);
	}
	
	public abstract PollList createPollList(PollList.Order order);
}
