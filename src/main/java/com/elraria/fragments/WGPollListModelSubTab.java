/*
 * Fixes one order on a wrapped model and copies its id, type and banner, so createPollList needs
 * no arguments; the fragment builds one per tab.
 */
package com.elraria.fragments;

import com.elraria.models.feed.PollList;

public class WGPollListModelSubTab extends WGSinglePollListModel {

	private final WGPollListModel pollListModel;
	private final PollList.Order order;

	public WGPollListModelSubTab(WGPollListModel pollListModel, PollList.Order order) {
		super(pollListModel.getDefaultFeedId(), pollListModel.getType(), pollListModel.getDefaultBanner());
		this.pollListModel = pollListModel;
		this.order = order;
	}
	
	@Override
	public PollList createPollList() {
		return this.pollListModel.createPollList(order);
	}

}
