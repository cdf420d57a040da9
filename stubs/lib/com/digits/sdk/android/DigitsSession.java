/*
 * Stand-in for the Digits phone sign-in session. Its service can't be had here (no registry serves
 * the SDK and its servers are out of reach), so the session is made on the device from the number.
 */
package com.digits.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthToken;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The session of a signed-in phone number. The token is "digits-" plus the number's digits; its
 * secret is a SHA-256 of the number, so the same number always gives the same token.
 */
public class DigitsSession {

    private final TwitterAuthToken authToken;

    DigitsSession(String phoneNumber) {
        this.authToken = new TwitterAuthToken("digits-" + phoneNumber.replaceAll("[^0-9]", ""), sha256Hex("digits:" + phoneNumber));
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }

    private static String sha256Hex(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
