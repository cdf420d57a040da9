/*
 * Stand-in for the Digits phone sign-in callback. Its service can't be had here: no registry serves
 * the SDK and its servers are out of reach.
 */
package com.digits.sdk.android;

/**
 * Told how a sign-in started by DigitsAuthButton ended.
 */
public interface AuthCallback {

    void success(DigitsSession session, String phoneNumber);

    void failure(DigitsException exception);
}
