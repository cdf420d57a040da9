/*
 * Runs the onboarding screen. A splash fragment shows first, then a two-option gender poll built
 * in code lets the user pick male or female, and the sign-up button posts that choice to create an
 * account; a Digits phone login button lets an existing user sign in instead. The poll's vote
 * counts and school name come from a GET request that uses the device location if one is already
 * stored, and tapping an option previews the percentages with the user's own vote added. Sign-up
 * and login both store the returned token, username and gender through SessionManager, log
 * analytics events, open the tutorial activity and finish this one. Network calls are Volley
 * requests handed to WGApplication, and their listeners perform the UI updates.
 */
package com.elraria.elraria;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.digits.sdk.android.AuthCallback;
import com.digits.sdk.android.DigitsAuthButton;
import com.digits.sdk.android.DigitsException;
import com.digits.sdk.android.DigitsOAuthSigning;
import com.digits.sdk.android.DigitsSession;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.elraria.callbacks.WGCallbackHolder;
import com.elraria.fragments.SplashScreenFragment;
import com.elraria.helpers.LocationTracker;
import com.elraria.helpers.Utils;
import com.elraria.helpers.WGCompositeTracker;
import com.elraria.helpers.WGJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the sign-up button and for each poll option row, and as the
 * splash fragment's callback target. So onClick and onFragmentInteractionEnd are entered from
 * views and from the fragment; nothing in this class calls them directly.
 */
public class WGOnboardingActivity extends AppCompatActivity implements View.OnClickListener,  WGCallbackHolder.splashScreenCallback {
    /**
     * Static, so the transaction and the splash fragment belong to the class rather than to one
     * activity instance. onCreate assigns both, and onFragmentInteractionEnd opens a new
     * transaction to remove that same fragment.
     */
    static FragmentTransaction ft;
    static SplashScreenFragment splashScreenFragment;
    RelativeLayout parentLayout;
    private TextView mChooseCarefully;
    private TextView mAppName;
    Location location;
    TextView anonymityLabel;
    private TextView termsAndConditions;
    private Context context;
    private Button signupButton;
    private ProgressDialog progressDialog;
    /**
     * Stays null until a poll option is tapped; the sign-up branch of onClick refuses to send a
     * request while it is null.
     */
    private Gender selectedGender = null;
    private ViewHolderPoll viewHolder;
    /**
     * Filled from the gender_ratio response, or zeroed when that request fails. A poll tap reads
     * them without changing them, so repeated taps always preview against the same fetched totals
     * plus one.
     */
    private int totalVotes, maleVotes, femaleVotes;
    private String schoolName;
    LocationTracker gpsTracker;
    private SessionManager sessionManager;
    private DigitsAuthButton digitsButton;

    WGCompositeTracker wgTracker;

    private enum Gender {
        MALE, FEMALE
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts timing the gender poll screen visit; the sign-up and login success paths close it
        // with logUserScreenVisitEnd under the same name.
        wgTracker = WGCompositeTracker.getInstance();
        wgTracker.logUserScreenVisitStart("ONBOARDING_GENDER_POLL_SCREEN");
        wgTracker.logPageVisit("ONBOARDING_BUBBLE_POP_SCREEN");

        setContentView(R.layout.activity_wgonboarding);

        context = this;

        // The splash fragment is added at start and is removed only when it calls back through
        // onFragmentInteractionEnd.
        ft = getSupportFragmentManager().beginTransaction();
        splashScreenFragment = SplashScreenFragment.newInstance();
        ft.add(R.id.fragment_holder, splashScreenFragment);
        ft.commit();

        sessionManager = sessionManager.getInstance();

        parentLayout = (RelativeLayout) findViewById(R.id.main);
        anonymityLabel = (TextView) findViewById(R.id.anonymity_label);
        termsAndConditions = (TextView) findViewById(R.id.terms_and_conditions);

        mAppName = (TextView) findViewById(R.id.app_name);

        // The poll card is built in code and placed below the anonymity label. setMargins takes
        // pixels, so the 50 top margin is not scaled by screen density.
        View pollView = getOnboardingPollView();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, anonymityLabel.getId());
        params.setMargins(0, 50, 0, 0);
        pollView.setLayoutParams(params);

        parentLayout.addView(pollView);
        gpsTracker = LocationTracker.getInstance(context);

        // The location lookup is asynchronous and the poll fetch starts right after it, so the
        // request carries a location only if one was already stored; otherwise zero coordinates
        // are sent. When checkLocationAccessPermission returns false, nothing is fetched here and
        // the poll is fetched only from onRequestPermissionsResult once access is granted.
        if(gpsTracker.checkLocationAccessPermission()) {
            gpsTracker.getLocation(new WGCallbackHolder.LocationAccessListener() {
                @Override
                public void onSuccess(Location mLocation) {
                    location = mLocation;
                }

                @Override
                public void onFailure() {

                }
            });

            fetchAndDisplayOnboardingPoll();
        }

        termsAndConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms page in whichever app handles a view intent for that URL.
                String url = "https://pollbox.example/terms/";
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            }
        });
        termsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());
        mChooseCarefully = (TextView) findViewById(R.id.choose_carefully_label);
        signupButton = (Button) findViewById(R.id.signup_button);
        digitsButton = (DigitsAuthButton) findViewById(R.id.login_button);
        digitsButton.setText("Log In");
        // Digits reports the phone verification result here. Success exchanges the session for an
        // account through the backend; failure re-enables both buttons so the user can retry or
        // sign up.
        digitsButton.setCallback(new AuthCallback() {
            @Override
            public void success(DigitsSession session, String phoneNumber) {
                // The session token is cast to TwitterAuthToken because DigitsOAuthSigning needs
                // it, together with the app's auth config, to sign the echo headers.
                TwitterAuthToken authToken = (TwitterAuthToken) session.getAuthToken();
                // Both buttons stay disabled while the request is in flight so a second login or
                // sign-up cannot start. Only the error listener turns them back on, because
                // success finishes the activity.
                signupButton.setEnabled(false);
                digitsButton.setEnabled(false);
                progressDialog = ProgressDialog.show(context, "", "Loading...", true);
                JSONObject obj = new JSONObject();
                TwitterAuthConfig authConfig = TwitterCore.getInstance().getAuthConfig();
                DigitsOAuthSigning oauthSigning = new DigitsOAuthSigning(authConfig, authToken);
                // The OAuth echo headers let the server verify the Digits credentials itself. The
                // phone number goes both inside the header map and at the top level of the body.
                Map<String, String> authHeaders = oauthSigning.getOAuthEchoHeadersForVerifyCredentials();
                authHeaders.put("phone_number", phoneNumber);
                try {
                    obj.put("auth_headers", authHeaders);
                    obj.put("phone_number", phoneNumber);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final JsonObjectRequest patchRequest = new WGJsonObjectRequest(Request.Method.PATCH, "users/auth/digits/", obj, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        // The phone number is saved before the response is parsed, so it is stored
                        // even if the token or username keys are missing.
                        sessionManager.setUserPhoneNumber(phoneNumber);
                        // Asks for fine location only when neither fine nor coarse access is
                        // granted. The request code is matched in onRequestPermissionsResult.
                        if (ActivityCompat.checkSelfPermission(WGOnboardingActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(WGOnboardingActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(WGOnboardingActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constants.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
                        }

                        // The getters run in order and stop at the first exception. If the token
                        // key is missing, id and gender keep null and GENDER_UNKNOWN, and the
                        // session is still created with those values.
                        String auth_token = null;
                        String id = null;
                        int gender = Constants.GENDER_UNKNOWN;
                        try {
                            auth_token = response.getJSONObject("token").getString("key");
                            id = response.getString("username");
                            gender = response.getInt("gender");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sessionManager.createLoginSession(id, auth_token, gender);

                        wgTracker.logUserScreenVisitEnd("ONBOARDING_GENDER_POLL_SCREEN");
                        wgTracker.logOnboardingEventSignUp(gender);
                        // Starts the tutorial and finishes this activity, so going back from the
                        // tutorial does not return to onboarding.
                        Intent i = new Intent(getApplicationContext(), WGOnboardingTutorialActivity.class);
                        startActivity(i);
                        finish();

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        error.printStackTrace();
                        signupButton.setEnabled(true);
                        digitsButton.setEnabled(true);
                        // Every error response, including network failures, shows this same
                        // not-registered message.
                        Toast.makeText(context, "Please sign up, your phone number is not registered with Pollbox.", Toast.LENGTH_LONG).show();
                    }
                }, false);
                WGApplication.getInstance().trackRequest(patchRequest);
            }

            @Override
            public void failure(DigitsException exception) {
                digitsButton.setEnabled(true);
                signupButton.setEnabled(true);
                Toast.makeText(context, "Phone verification failed. Either sign up or check if the phone number used is valid.", Toast.LENGTH_LONG).show();
                Log.v("Digits", "Sign in with Digits failure", exception);
            }
        });
        signupButton.setOnClickListener(this);

        setFonts();
    }

    /**
     * Builds the gender_ratio query from the stored location, with both coordinates defaulting to
     * 0.0 when none is stored. For example, latitude 40.5 and longitude -73.9 give
     * gender_ratio/?latitude=40.5&longitude=-73.9.
     */
    private void fetchAndDisplayOnboardingPoll() {
        Double longitude = 0.0;
        Double latitude = 0.0;

        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        }

        JsonObjectRequest getRequest = new WGJsonObjectRequest(this,
                Request.Method.GET,
                "gender_ratio/?latitude=" + latitude + "&longitude=" + longitude,
                new JSONObject(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The keys are read in order, so if one is missing, the fields before it
                        // keep their new values and the later ones keep their previous values.
                        // totalVotes is the sum; for example, 69 female and 30 male give 99.
                        try {
                            femaleVotes = response.getInt("female");
                            maleVotes = response.getInt("male");
                            totalVotes = femaleVotes + maleVotes;
                            schoolName = response.getString("name_short");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        viewHolder.timeAndSchool.setText(schoolName);
                        viewHolder.votesCount.setText(totalVotes + "");

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Zeroing the counts means a later tap computes percentages from the user's vote
                // alone: 1 of 1 gives 100% for the chosen option and 0% for the other.
                totalVotes = 0;
                maleVotes = 0;
                femaleVotes = 0;
                viewHolder.timeAndSchool.setText("U of Pollbox");
                viewHolder.votesCount.setText(totalVotes + "");
            }
        });
        WGApplication.getInstance().trackRequest(getRequest);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Sends a screen view hit through the application's Google Analytics tracker on every
        // start, in addition to the composite tracker's page visit.
        Tracker t = ((WGApplication) getApplication()).getTracker(WGApplication.TrackerName.APP_TRACKER);
        t.setScreenName("CreateUsernameActivity");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        wgTracker.logPageVisit("ONBOARDING_GENDER_POLL");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The quit event is logged after the default back handling has run.
        super.onBackPressed();
        wgTracker.logOnboardingUserQuit("ONBOARDING_GENDER_POLL_SCREEN");

    }

    /**
     * Called at the end of onCreate, after the labels and the button have been looked up, because
     * it dereferences all five views.
     */
    private void setFonts() {
        Typeface tf = Typeface.createFromAsset(getAssets(), "Gotham-Book.otf");
        mChooseCarefully.setTypeface(tf);
        mAppName.setTypeface(tf);
        tf = Typeface.createFromAsset(getAssets(), "Gotham-Light.otf");
        termsAndConditions.setTypeface(tf);
        tf = Typeface.createFromAsset(getAssets(), "Gotham-Medium.otf");
        signupButton.setTypeface(tf);
        anonymityLabel.setTypeface(tf);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signup_button:
                if (selectedGender == null) {
                    Toast.makeText(this, "Please select your gender first!", Toast.LENGTH_LONG).show();
                    return;
                }

                signupButton.setEnabled(false);
                progressDialog = ProgressDialog.show(context, "", "Signing up...", true);
                JSONObject obj = new JSONObject();
                // Gender is sent as the string "0" for male or "1" for female. selectedGender is
                // non-null here, so exactly one branch runs.
                try {
                    if (Gender.MALE == selectedGender) {
                        obj.put("gender", "0");
                    } else if (Gender.FEMALE == selectedGender) {
                        obj.put("gender", "1");
                    }
                } catch (JSONException e1) {
                }
                // POST to users/new/. The success listener first calls updateUserInfo, whose GET
                // result is applied later. It then stores the session from this response, using
                // the same defaults as the login path when keys are missing, and moves on to the
                // tutorial.
                final JsonObjectRequest postRequest = new WGJsonObjectRequest(Request.Method.POST, "users/new/", obj, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                         updateUserInfo();
                        progressDialog.dismiss();
                        signupButton.setEnabled(true);
                        String auth_token = null;
                        String id = null;
                        int gender = Constants.GENDER_UNKNOWN;
                        try {
                            auth_token = response.getJSONObject("token").getString("key");
                            id = response.getString("username");
                            gender = response.getInt("gender");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sessionManager.createLoginSession(id, auth_token, gender);
                        wgTracker.logAccountCreated(gender + "");

                        wgTracker.logUserScreenVisitEnd("ONBOARDING_GENDER_POLL_SCREEN");
                        wgTracker.logOnboardingEventSignUp(gender);
                        Intent i = new Intent(getApplicationContext(), WGOnboardingTutorialActivity.class);
                        startActivity(i);
                        finish();
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        error.printStackTrace();
                        signupButton.setEnabled(true);
                        digitsButton.setEnabled(true);
                        Toast.makeText(context, "Looks like you are having trouble signing up! We are checking the issue, please try again in some time!", Toast.LENGTH_LONG).show();
                    }
                }, false);
                WGApplication.getInstance().trackRequest(postRequest);
                break;

            // Handles a tap on a poll option row. The row's position tag, stored as an Integer by
            // getOnboardingPollView, is 0 for male and 1 for female.
            case R.id.rellayout:
                final String[] options = new String[2];
                options[0] = "Male";
                options[1] = "Female";
                // The user's vote is added to the fetched total for display only; totalVotes
                // itself is not changed.
                final int finalVote = totalVotes + 1;
                viewHolder.votesCount.setText(finalVote + "");
                final int position = Integer.valueOf(v.getTag(R.id.item_clicked_position).toString());
                if(position == 0) {
                    selectedGender = Gender.MALE;
                }else if(position == 1) {
                    selectedGender = Gender.FEMALE;
                }
                // Maps each option's progress bar to its target percent so the animator below can
                // drive both bars together.
                final Map<ProgressBar, Integer> goals = new HashMap<ProgressBar, Integer>();
                for (int i = 0; i < options.length; i++) {
                    ProgressBar bar = null;
                    TextView percentTextView = null;
                    bar = (ProgressBar) viewHolder.views.get(i).findViewById(R.id.progressBar);
                    percentTextView = (TextView) viewHolder.views.get(i).findViewById(R.id.percent);
                    // Only the tapped row shows its image, and the other row's image is set
                    // INVISIBLE; rows start as GONE, so after the first tap both keep their image
                    // space. pollGender is the tapped position again and is passed to drawPaw.
                    boolean isSelectedPosition = position == i ? true : false;
                    int pollGender = Integer.valueOf(v.getTag(R.id.item_clicked_position).toString());
                    if (isSelectedPosition) {
                        ImageView image = (ImageView) viewHolder.views.get(i).findViewById(R.id.image);
                        image.setVisibility(View.VISIBLE);
                        drawPaw(pollGender, viewHolder, image);

                        for (int j = 0; j < 2; j++) {
                            if (j != i) {
                                ImageView otherOptionsImage = (ImageView) viewHolder.views.get(j).findViewById(R.id.image);
                                otherOptionsImage.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    // Each option adds one to its own count only when it is the selected gender.
                    // For example, with 30 male and 69 female, tapping male gives finalVote 100,
                    // male 31 for 31% and female 69 for 69%.
                    int newProgress;
                    if (i == 0) {
                        int votes = 0;
                        if(selectedGender == Gender.MALE) {
                            votes = maleVotes + 1;
                        }
                        else{
                            votes = maleVotes;
                        }
                        newProgress = getAnswerProgressBarProgress(votes, finalVote);
                        percentTextView.setText(newProgress + "%");
                        goals.put(bar, newProgress);
                    } else {
                        int votes = 0;
                        if(selectedGender == Gender.FEMALE) {
                            votes = femaleVotes + 1;
                        }
                        else{
                            votes = femaleVotes;
                        }
                        newProgress = getAnswerProgressBarProgress(votes, finalVote);
                        percentTextView.setText(newProgress + "%");
                        goals.put(bar, newProgress);
                    }

                }

                // Animates from 0 to 100 over 300 ms. Each frame sets the progress to goal times
                // value divided by 100 in integer math; for example, a goal of 31 at value 50
                // gives 15 and reaches exactly 31 at 100.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                        for (Map.Entry<ProgressBar, Integer> entry : goals.entrySet()) {
                            entry.getKey().setProgress(entry.getValue() * value / 100);
                        }
                    }
                });
                valueAnimator.setDuration(300);
                valueAnimator.setInterpolator(new DecelerateInterpolator());
                valueAnimator.start();

                break;
            default:
                break;
        }

    }

    @Override
    public void onFragmentInteractionEnd() {
        ft = getSupportFragmentManager().beginTransaction();
        ft.remove(splashScreenFragment);
        ft.commit();
        setTitle("Pollbox?");
        LocationTracker.getInstance(this).checkGPSEnable();
        parentLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Inflates the poll card and its two option rows. The index order in viewHolder.views matches
     * the position tag (0 male, 1 female), and onClick relies on that to find each row's bar,
     * percent label and image.
     */
    private View getOnboardingPollView() {
        LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.onboarding_poll_layout, null, false);

        viewHolder = new ViewHolderPoll();

        viewHolder.relativeLayout = (RelativeLayout) view.findViewById(R.id.rellayout);
        viewHolder.votesCount = (TextView) view.findViewById(R.id.votes_count);
        viewHolder.timeAndSchool = (TextView) view.findViewById(R.id.time_and_school);
        viewHolder.answeresContainer = (LinearLayout) view.findViewById(R.id.llayout);
        viewHolder.question = (TextView) view.findViewById(R.id.question);
        viewHolder.question.setText("What's your gender?");
        viewHolder.views = new ArrayList<View>();
        view.setTag(viewHolder);

        final String[] options = new String[2];
        options[0] = "Male";
        options[1] = "Female";
        View child;
        // Only indices 0 and 1 map to a layout, so the options array must keep exactly two
        // entries.
        for (int i = 0; i < options.length; i++) {
            child = null;
            if(i == 0) {
                child = getAnswerChildView(Gender.MALE);
            }
            if(i == 1)  {
                child = getAnswerChildView(Gender.FEMALE);
            }
            ImageView image = (ImageView) child.findViewById(R.id.image);
            image.setVisibility(View.GONE);
            TextView optionTextView = (TextView) child.findViewById(R.id.title);
            optionTextView.setText(options[i]);
            TextView percentTextView = (TextView) child.findViewById(R.id.percent);
            percentTextView.setText("");
            viewHolder.answeresContainer.addView(child);
            viewHolder.views.add(child);

            // The position tag is what onClick reads to know which option was tapped and which
            // entry in viewHolder.views belongs to it.
            child.setTag(R.id.item_clicked_position, i);
            child.setOnClickListener(this);

        }
        return view;

    }

    /**
     * Male rows use the blue option layout and female rows the pink one. Every row starts with
     * empty texts, zero progress and its image GONE, so the poll shows no result until a tap.
     */
    private View getAnswerChildView(Gender sex) {
        LayoutInflater systemService = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View child = null;
        if (sex == Gender.MALE) {
            child = LayoutInflater.from(this).inflate(R.layout.option_layout_blue, null);
        } else if(sex == Gender.FEMALE) {
            child = LayoutInflater.from(this).inflate(R.layout.option_layout_pink, null);
        }
        ProgressBar bar = (ProgressBar) child.findViewById(R.id.progressBar);
        TextView optionTextView = (TextView) child.findViewById(R.id.title);
        TextView percentTextView = (TextView) child.findViewById(R.id.percent);
        ImageView image = (ImageView) child.findViewById(R.id.image);
        bar.setProgress(0);
        optionTextView.setText("");
        percentTextView.setText("");
        image.setVisibility(View.GONE);
        return child;
    }

    /**
     * Chooses the paw drawable by comparing pollGender with the Constants gender values; if none
     * match, no image is set, but the minimum height still applies. On API 16 and later the
     * drawable is set as the image, and on older versions as the background.
     */
    private void drawPaw(final int pollGender, final ViewHolderPoll viewHolder, final ImageView image) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (pollGender == Constants.GENDER_MALE) {
                image.setImageDrawable(context.getResources().getDrawable(R.mipmap.selected_paw_blue));
            } else if (pollGender == Constants.GENDER_FEMALE) {
                image.setImageDrawable(context.getResources().getDrawable(R.mipmap.selected_paw_pink));
            } else if (pollGender == Constants.POLL_GENDER_ALL) {
                image.setImageDrawable(context.getResources().getDrawable(R.mipmap.selected_paw_purple));
            }

        } else {
            if (pollGender == Constants.GENDER_MALE) {
                image.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.selected_paw_blue));
            } else if (pollGender == Constants.GENDER_FEMALE) {
                image.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.selected_paw_pink));
            } else if (pollGender == Constants.POLL_GENDER_ALL) {
                image.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.selected_paw_purple));
            }
        }
        // Defines the minimum height of the box containing our paw image.
        image.setMinimumHeight(Utils.dpToPx(50, context));
    }

    /**
     * Returns the rounded percent of optionCount within totalVotes, or 0 when either is zero so
     * nothing divides by zero. For example, 1 of 3 is 33.33 and rounds to 33, while 2 of 3 rounds
     * to 67.
     */
    private int getAnswerProgressBarProgress(int optionCount, int totalVotes) {
        if (totalVotes == 0 || optionCount == 0) {
            return 0;
        } else {
            return (int) Math.round((optionCount * 100.0) / totalVotes);
        }

    }

    /**
     * Holds the poll card's views so onClick and the poll request listeners can update them
     * without new lookups; views keeps the option rows in position order.
     */
    private class ViewHolderPoll {
        public TextView question;
        public TextView votesCount;
        public TextView timeAndSchool;
        public LinearLayout answeresContainer;
        public RelativeLayout relativeLayout;
        public ArrayList<View> views;
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only the fine-location request code is handled. On a grant, the poll is fetched
            // whether or not a location is obtained, using the new location on success and
            // whatever location is stored otherwise; a denial leaves the poll unfetched.
            case Constants.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    gpsTracker.getLocation(new WGCallbackHolder.LocationAccessListener() {
                        @Override
                        public void onSuccess(Location mLocation) {
                            location = mLocation;
                            fetchAndDisplayOnboardingPoll();
                        }
                        @Override
                        public void onFailure() {
                            fetchAndDisplayOnboardingPoll();
                        }
                    });
                }
            }
        }
    }

    /**
     * Fetches the signed-in user's profile and stores the gender and the university short name
     * through static SessionManager setters. The gender is written first, so a missing university
     * still leaves the gender stored; errors are only printed.
     */
    private void updateUserInfo() {
        JsonObjectRequest getRequest = new WGJsonObjectRequest(this,
                Request.Method.GET,
                "users/info/",
                new JSONObject(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                             SessionManager.setGender(response.getInt("gender"));
                            SessionManager.setUniversityName(response.getJSONObject("university").getString("name_short"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.toString());
            }
        });

        WGApplication.getInstance().trackRequest(getRequest);
    }
}
