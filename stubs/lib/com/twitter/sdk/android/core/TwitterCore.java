/*
 * Stand-in for twitter-core's kit. The sign-in service can't be had here (no registry serves the
 * SDK and its servers are out of reach); this kit only keeps the app credentials.
 */
package com.twitter.sdk.android.core;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

/**
 * The kit handed to Fabric.with, holding the app's TwitterAuthConfig.
 */
public class TwitterCore extends Kit {

    private final TwitterAuthConfig authConfig;

    public TwitterCore(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    /**
     * The instance started with Fabric.with.
     */
    public static TwitterCore getInstance() {
        TwitterCore core = Fabric.getKit(TwitterCore.class);
        if (core == null) {
            throw new IllegalStateException("Must start TwitterCore with Fabric.with() first");
        }
        return core;
    }

    public TwitterAuthConfig getAuthConfig() {
        return authConfig;
    }
}
