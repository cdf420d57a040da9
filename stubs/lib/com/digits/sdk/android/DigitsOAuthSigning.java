/*
 * Stand-in for Digits' OAuth echo signing. The Digits service that would check these headers can't
 * be had here (no registry serves the SDK and its servers are out of reach); the headers are made
 * on the device from the app credentials and the session token.
 */
package com.digits.sdk.android;

import android.util.Base64;

import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds OAuth echo headers: the address a server would ask to verify the credentials, and an
 * OAuth 1.0 HMAC-SHA1 Authorization value for a GET of that address, signed with the consumer
 * secret and the token secret.
 */
public class DigitsOAuthSigning {

    /**
     * Where the credentials would be verified. The .invalid domain never resolves: nothing here
     * calls it.
     */
    static final String VERIFY_CREDENTIALS_URL = "https://digits.invalid/1.1/sdk/account.json";

    private final TwitterAuthConfig authConfig;
    private final TwitterAuthToken authToken;

    public DigitsOAuthSigning(TwitterAuthConfig authConfig, TwitterAuthToken authToken) {
        this.authConfig = authConfig;
        this.authToken = authToken;
    }

    /**
     * A HashMap with "X-Auth-Service-Provider" and "X-Verify-Credentials-Authorization".
     */
    public Map<String, String> getOAuthEchoHeadersForVerifyCredentials() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("X-Auth-Service-Provider", VERIFY_CREDENTIALS_URL);
        headers.put("X-Verify-Credentials-Authorization", authorizationHeader("GET", VERIFY_CREDENTIALS_URL));
        return headers;
    }

    private String authorizationHeader(String method, String url) {
        byte[] nonce = new byte[16];
        new SecureRandom().nextBytes(nonce);
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("oauth_consumer_key", authConfig.getConsumerKey());
        params.put("oauth_nonce", Base64.encodeToString(nonce, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE));
        params.put("oauth_signature_method", "HMAC-SHA1");
        params.put("oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000));
        params.put("oauth_token", authToken.token);
        params.put("oauth_version", "1.0");

        StringBuilder paramString = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (paramString.length() > 0) {
                paramString.append('&');
            }
            paramString.append(percentEncode(param.getKey())).append('=').append(percentEncode(param.getValue()));
        }
        String baseString = method + "&" + percentEncode(url) + "&" + percentEncode(paramString.toString());
        String signingKey = percentEncode(authConfig.getConsumerSecret()) + "&" + percentEncode(authToken.secret);
        params.put("oauth_signature", hmacSha1(signingKey, baseString));

        StringBuilder header = new StringBuilder("OAuth ");
        boolean first = true;
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (!first) {
                header.append(", ");
            }
            first = false;
            header.append(percentEncode(param.getKey())).append("=\"").append(percentEncode(param.getValue())).append('"');
        }
        return header.toString();
    }

    private static String hmacSha1(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Percent-encoding as OAuth asks: only letters, digits and "-._~" stay as they are.
     */
    private static String percentEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
