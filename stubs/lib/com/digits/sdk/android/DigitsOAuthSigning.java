/*
 * Stand-in for Digits' OAuth echo signing. The Digits service that would check these headers can't
 * be had here (no registry serves the SDK and its servers are out of reach); the headers are made
 * on the device from the session token, and nothing signs or checks them.
 */
package com.digits.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds OAuth echo headers: the address a server would ask to verify the credentials, and a plain
 * Authorization value carrying the session token.
 */
public class DigitsOAuthSigning {

    /**
     * Where the credentials would be verified. The .invalid domain never resolves: nothing here
     * calls it.
     */
    static final String VERIFY_CREDENTIALS_URL = "https://digits.invalid/1.1/sdk/account.json";

    private final TwitterAuthToken authToken;

    public DigitsOAuthSigning(TwitterAuthConfig authConfig, TwitterAuthToken authToken) {
        this.authToken = authToken;
    }

    /**
     * A HashMap with "X-Auth-Service-Provider" and "X-Verify-Credentials-Authorization".
     */
    public Map<String, String> getOAuthEchoHeadersForVerifyCredentials() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("X-Auth-Service-Provider", VERIFY_CREDENTIALS_URL);
        headers.put("X-Verify-Credentials-Authorization", "OAuth oauth_token=\"" + authToken.token + "\"");
        return headers;
    }
}
