/*
 * Model for a peek id whose lists come from PollList.peek; the peek id also serves as the default
 * feed id.
 */
package com.elraria.fragments;

import com.elraria.models.feed.PollList;

public class WGPollListModelPeek extends WGPollListModel {
	
	private final String peekId;

	public WGPollListModelPeek(int type, String peekId, String defaultBanner) {
		super(peekId, type, defaultBanner);
		this.peekId = peekId;
	}

	@Override
	public PollList createPollList(PollList.Order order) {
		return PollList.peek(this.peekId, order);
	}
	


}
