/*
 * Stand-in for the Digits phone sign-in kit. Its service (SMS codes, number verification) can't be
 * had here: no registry serves the SDK and its servers are out of reach. No SMS is sent.
 */
package com.digits.sdk.android;

import io.fabric.sdk.android.Kit;

/**
 * The kit handed to Fabric.with. Sign-in itself happens through DigitsAuthButton.
 */
public class Digits extends Kit {

    private Digits() {
    }

    public static class Builder {

        public Digits build() {
            return new Digits();
        }
    }
}
