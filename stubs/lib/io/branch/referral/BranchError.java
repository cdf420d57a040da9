/*
 * Stand-in for Branch's error. Branch's link service can't be had here: the served SDK is wired to
 * its own servers, which are out of reach.
 */
package io.branch.referral;

/**
 * Why a session or link request failed.
 */
public class BranchError {

    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
