/*
 * Stand-in for the Digits phone sign-in error. Its service can't be had here: no registry serves
 * the SDK and its servers are out of reach.
 */
package com.digits.sdk.android;

/**
 * Why a sign-in failed, handed to AuthCallback.failure.
 */
public class DigitsException extends RuntimeException {

    public DigitsException(String message) {
        super(message);
    }
}
