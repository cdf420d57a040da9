package com.elraria.views;

import android.app.Activity;
import android.view.View;

import com.elraria.elraria.R;

/**
 * Inflates the coach mark popup shown after posting a poll.
 */
public class PostPollCoachMarkView {
    public static View getPostCoachMark(Activity activity) {
        // With no parent, the layout params on the layout's root element are dropped. The caller
        // must attach the returned view.
        return activity.getLayoutInflater().inflate(R.layout.post_poll_coachmark, null);
    }
}
