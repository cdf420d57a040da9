/*
 * Shows the onboarding splash with the app name in its own typeface and a tappable bubble. The
 * host activity must implement the splash callback; onAttach enforces this, starts the tracker and
 * logs the screen visit start. Tapping the bubble logs the pop and the visit end, then tells the
 * host the splash is done. The listener is cleared on detach, so a late tap only logs and notifies
 * no one.
 */
package com.elraria.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elraria.callbacks.WGCallbackHolder;
import com.elraria.helpers.WGCompositeTracker;
import com.elraria.elraria.R;

public class SplashScreenFragment extends Fragment {
    ImageView bubblePop;
    WGCompositeTracker wgCompositeTracker;

    private WGCallbackHolder.splashScreenCallback mListener;

    public SplashScreenFragment() {
        // Required empty public constructor
    }

    /**
     * The argument bundle is empty; the fragment reads no arguments.
     */
    public static SplashScreenFragment newInstance() {
        SplashScreenFragment fragment = new SplashScreenFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_splash_screen, container, false);
        TextView appName = (TextView) view.findViewById(R.id.app_name);
        TextView appNameQuestionmark = (TextView) view.findViewById(R.id.app_name_questionmark);
        Typeface tfPlain = Typeface.createFromAsset(getContext().getAssets(), "Gotham-Book.otf");
        Typeface tfAppName = Typeface.createFromAsset(getContext().getAssets(), "PoetsenOne-Regular.ttf");
        appName.setTypeface(tfAppName);
        appNameQuestionmark.setTypeface(tfAppName);
        bubblePop = (ImageView) view.findViewById(R.id.bubble_pop);
        bubblePop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // wgCompositeTracker is set in onAttach, which runs before onCreateView, so it is
                // already assigned when this click arrives.
                wgCompositeTracker.logOnboardingPopUpBubble();
                // The screen name matches the one passed to logUserScreenVisitStart in onAttach,
                // so the start and end events pair up.
                wgCompositeTracker.logUserScreenVisitEnd("ONBOARDING_POPUP_SCREEN");
                if (mListener != null) {
                    mListener.onFragmentInteractionEnd();
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        wgCompositeTracker = WGCompositeTracker.getInstance();
        wgCompositeTracker.logUserScreenVisitStart("ONBOARDING_POPUP_SCREEN");
        // A host without the callback fails at attach time, not at the first tap.
        if (context instanceof WGCallbackHolder.splashScreenCallback) {
            mListener = (WGCallbackHolder.splashScreenCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a click after detach does not call back into an activity that is gone.
        mListener = null;
    }

}
