/*
 * Callback interfaces that fragments and helpers use to report results to their hosts: a loaded
 * feed list, a location lookup that succeeds with a Location or fails, the end of onboarding, and
 * the end of the splash screen.
 */
package com.elraria.callbacks;

import android.location.Location;

import com.elraria.models.FeatureItem;

import java.util.List;

public class WGCallbackHolder {
    public interface FeedsReadyToLoad {
        public void onFeedsResponse(List<FeatureItem> response);
    }
    public interface LocationAccessListener {
        public void onSuccess(Location location);
        public void onFailure();
    }
    public interface WGOnboardingCallbacks {
        public void postPollOrGetStarted();
    }
    public interface splashScreenCallback {
        public void onFragmentInteractionEnd();
    }
}
