/*
 * Stand-in for twitter-core's app credentials. The sign-in service can't be had here (no registry
 * serves the SDK and its servers are out of reach), so no real verification takes place.
 */
package com.twitter.sdk.android.core;

/**
 * The app's consumer key and secret, used to sign OAuth echo headers.
 */
public class TwitterAuthConfig {

    private final String consumerKey;
    private final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }
}
