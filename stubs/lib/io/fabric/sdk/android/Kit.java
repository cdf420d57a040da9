/*
 * Stand-in for Fabric's kit base class. Fabric's services can't be had here (no registry serves the
 * SDK and its servers are out of reach), so the kits only keep what the app gives them and log.
 */
package io.fabric.sdk.android;

/**
 * One part handed to Fabric.with (TwitterCore, Digits, Crashlytics).
 */
public abstract class Kit {
}
