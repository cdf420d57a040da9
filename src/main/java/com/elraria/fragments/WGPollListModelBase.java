/*
 * Serializable holder of a feed id, type and banner, passed into fragments through argument
 * bundles, with checks derived from these values.
 */
package com.elraria.fragments;

import com.elraria.elraria.Constants;

import java.io.Serializable;

public abstract class WGPollListModelBase implements Serializable {

    private final String defaultFeedId;
    private final int type;
    private final String defaultBanner;

	public WGPollListModelBase(String defaultFeedId, int type, String defaultBanner) {
		this.defaultFeedId = defaultFeedId;
		this.type = type;
		this.defaultBanner = defaultBanner;
	}
	
	public boolean allowsPollCreation() {
		// Only types 5, 0 and 2 allow creation; type 1, for example, gives false.
		return this.type == 5 || this.type == 0 || this.type == 2;
	}

	public boolean isUniversity() {
		// Comparing from the constant gives false, not an exception, when the id is null.
		return Constants.FEED_ID_UNIVERSITY.equals(this.defaultFeedId);
	}

	public String getDefaultFeedId() {
		return defaultFeedId;
	}
	
	public int getType() {
		return this.type;
	}
	
	public String getDefaultBanner() {
		return this.defaultBanner;
	}
	


}
