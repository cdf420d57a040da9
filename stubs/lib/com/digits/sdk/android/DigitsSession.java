/*
 * Stand-in for the Digits phone sign-in session. Its service can't be had here (no registry serves
 * the SDK and its servers are out of reach), so the session is made on the device from the number.
 */
package com.digits.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthToken;

/**
 * The session of a signed-in phone number. The token is "digits-" plus the number's digits, so the
 * same number always gives the same token.
 */
public class DigitsSession {

    private final TwitterAuthToken authToken;

    DigitsSession(String phoneNumber) {
        this.authToken = new TwitterAuthToken("digits-" + phoneNumber.replaceAll("[^0-9]", ""));
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }
}
