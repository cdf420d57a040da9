/*
 * Shows a series of tutorial messages in a speech bubble, one per tap, and for hosts implementing
 * WinstonTutorialForPostPoll also shows a button that opens poll creation. getInstance stores the
 * messages and their count in the arguments; onCreateView reads them, shows the first message and
 * wires the tap and button handlers. Pressing the button expands the sheet; when that animation
 * ends the create-poll screen opens for a result, and on return the host is told to remove the
 * tutorial and the sheet contracts.
 */
package com.elraria.views;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.fabtransitionactivity.SheetLayout;
import com.elraria.helpers.WGCompositeTracker;
import com.elraria.elraria.R;
import com.elraria.elraria.WGCreatePollActivity;

import java.util.ArrayList;

public class WGWinstonTutorialFragment extends Fragment implements SheetLayout.OnFabAnimationEndListener{
    private static final String MSG = "message";
    private static final String COUNT = "count";

    /**
     * Request code linking onActivityResult back to the launch made in onFabAnimationEnd.
     */
    private static final int ACTIVITY_FAB_CLOSE = 10;
    SheetLayout mSheetLayout;
    /**
     * Starts at 1 because message 0 is already shown when the view is created; each tap shows the
     * message at this index, then increments it.
     */
    int currentMessageIndex = 1;
    int MSG_COUNT;
    ArrayList<String> message = null;

    /**
     * Packs the list and its count into the arguments bundle that onCreateView reads back.
     */
    public static WGWinstonTutorialFragment getInstance(ArrayList<String> message, int msgCount) {
        WGWinstonTutorialFragment fragment = new WGWinstonTutorialFragment();
        Bundle arg = new Bundle();
        arg.putSerializable(MSG ,message);
        arg.putInt(COUNT, msgCount);
        fragment.setArguments(arg);
        return fragment;
    }

    private WGWinstonTutorialFragment WGWinstonTutorialFragment() {
        return new WGWinstonTutorialFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,Bundle savedInstanceState) {
        // With no arguments bundle the NullPointerException is caught, so the view still inflates
        // with message null and MSG_COUNT 0.
        try {
            Bundle arg = getArguments();
            message = (ArrayList<String>) arg.getSerializable(MSG);
            MSG_COUNT = arg.getInt(COUNT);
        }catch (NullPointerException e) {

        }

        View view = inflater.inflate(R.layout.winston_tutorial_fragment, null, false);
        RelativeLayout viewHolder = (RelativeLayout) view.findViewById(R.id.container);
        final TextView speechText = (TextView) view.findViewById(R.id.speech_text);
        final FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);

        // The button is made visible only when the host implements WinstonTutorialForPostPoll.
        if(getContext() instanceof WinstonTutorialForPostPoll) {
            fab.setVisibility(View.VISIBLE);
        }
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "PoetsenOne-Regular.ttf");
        speechText.setTypeface(tf);

        mSheetLayout =  (SheetLayout) view.findViewById(R.id.bottom_sheet);
        // Binding the button and registering this fragment means the end of expandFab's animation
        // calls onFabAnimationEnd.
        mSheetLayout.setFab(fab);
        mSheetLayout.setFabAnimationEndListener(this);

        fab.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.post_poll));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSheetLayout.expandFab();
            }
        });

        if(message != null) {
            speechText.setText(message.get(0));
        }

        viewHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WGCompositeTracker.getInstance().logOnboardingWinstonTextRead(currentMessageIndex);
                // Once the index reaches the count it jumps to 100 so the default branch runs;
                // with MSG_COUNT 3, the first two taps show messages 1 and 2 and the third removes
                // the tutorial.
                if(currentMessageIndex >= MSG_COUNT) {
                    currentMessageIndex = 100;
                }
                // Only indices 0 to 3 show text, so an index of 4 or more that is still below
                // MSG_COUNT also takes the default branch.
                switch (currentMessageIndex) {
                    case 0:
                        speechText.setText(message.get(currentMessageIndex));
                        break;
                    case 1:
                        speechText.setText(message.get(currentMessageIndex));
                        break;
                    case 2:
                        speechText.setText(message.get(currentMessageIndex));
                        break;
                    case 3:
                        speechText.setText(message.get(currentMessageIndex));
                        break;
                    default:
                        // Removal goes to the host only if it implements this callback; otherwise
                        // the tap does nothing more and the index keeps rising.
                        if(getContext() instanceof WinstonTutorialFragmentCallback) {
                            WinstonTutorialFragmentCallback fragmentCallback = (WinstonTutorialFragmentCallback) getContext();
                            fragmentCallback.removeWinstonTutorial();
                        }
                        break;
                }
                currentMessageIndex++;

            }
        });

        return view;
    }

    @Override
    public void onFabAnimationEnd() {
        WGCompositeTracker.getInstance().logOnboardingEventCreatePollDisplayed(1);
        // Launched from the fragment, so the result comes back to this fragment's onActivityResult
        // under ACTIVITY_FAB_CLOSE.
        Intent localFeedIntent = WGCreatePollActivity.buildIntent(getActivity(), null);
        startActivityForResult(localFeedIntent, ACTIVITY_FAB_CLOSE);
    }
    public interface WinstonTutorialFragmentCallback {
        void removeWinstonTutorial();
    }

    public interface WinstonTutorialForPostPoll {
        void removeWinstonTutorial();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == ACTIVITY_FAB_CLOSE) {
            // This branch is reached through the post button, which is made visible only for hosts
            // of this type.
            WinstonTutorialForPostPoll fragmentCallback = (WinstonTutorialForPostPoll) getContext();
            fragmentCallback.removeWinstonTutorial();
            // Collapses the sheet back into the button whatever the result code was.
            mSheetLayout.contractFab();
        }
    }
}
