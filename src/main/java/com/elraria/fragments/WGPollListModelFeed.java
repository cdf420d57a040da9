/*
 * Model for one feed whose lists come from PollList.feed; the feed id also serves as the default
 * feed id.
 */
package com.elraria.fragments;

import com.elraria.models.feed.PollList;

public class WGPollListModelFeed extends WGPollListModel {
	
	private final String feedId;

	public WGPollListModelFeed(int type, String feedId, String defaultBanner) {
		super(feedId, type, defaultBanner);
		this.feedId = feedId;
	}

	@Override
	public PollList createPollList(PollList.Order order) {
		return PollList.feed(this.feedId, order, true);
	}

}
