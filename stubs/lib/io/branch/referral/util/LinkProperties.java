/*
 * Stand-in for Branch's link properties. Branch's link service can't be had here: the served SDK is
 * wired to its own servers, which are out of reach.
 */
package io.branch.referral.util;

/**
 * Where a link is shared (channel) and what for (feature). They become query parameters of the
 * link.
 */
public class LinkProperties {

    private String channel;
    private String feature;

    public LinkProperties setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public LinkProperties setFeature(String feature) {
        this.feature = feature;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    public String getFeature() {
        return feature;
    }
}
