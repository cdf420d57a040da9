/*
 * Stand-in for twitter-core's user token. The sign-in service can't be had here (no registry
 * serves the SDK and its servers are out of reach), so the token is made on the device.
 */
package com.twitter.sdk.android.core;

/**
 * A signed-in user's OAuth token.
 */
public class TwitterAuthToken {

    public final String token;

    public TwitterAuthToken(String token) {
        this.token = token;
    }
}
