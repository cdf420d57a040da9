/*
 * Stand-in for twitter-core's app credentials. The sign-in service can't be had here (no registry
 * serves the SDK and its servers are out of reach), so no real verification takes place.
 */
package com.twitter.sdk.android.core;

/**
 * The app's consumer key and secret. Nothing here signs with them, so they are not kept.
 */
public class TwitterAuthConfig {

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
