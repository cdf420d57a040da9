/*
 * Lets the user write a poll question with up to four answer options and a target gender, choose a
 * feed, and post it to polls/feed/<id>/new/. onCreate wires the gender labels, the character
 * counter, the option check icons and the finish button, then fetches the feed list, filters it,
 * moves the intent's feed to the top and pre-picks the first row. The submit handler reads the
 * gender, onboarding and pickedFeatureItem fields set by those listeners and by onStart, and
 * prefers the picked row's feed id over the intent extra. Screen-visit, post and cancel events go
 * to the composite tracker.
 */
package com.elraria.elraria;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.elraria.adapters.FeaturedItemAdapter;
import com.elraria.callbacks.WGCallbackHolder;
import com.elraria.helpers.LocationTracker;
import com.elraria.helpers.RestClientArray;
import com.elraria.helpers.Utils;
import com.elraria.helpers.WGCompositeTracker;
import com.elraria.helpers.WGJsonObjectRequest;
import com.elraria.models.FeatureItem;
import com.elraria.services.WGService;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WGCreatePollActivity extends AppActivityBase  {
    /**
     * Intent extra holding the feed id as text; buildIntent sets it, and the submit path parses it
     * with Integer.parseInt, so it must be numeric text whenever it is not cleared.
     */
    public static final String EXTRA_FEED_ID = "EXTRA_FEED_ID";
    private static final String TAG = "CreatePollActivity";
	/**
	 * Set to this activity in onCreate and used as the Toast context.
	 */
	Context context;
	
	private Button mFinishButton;
	private TextView mMessage;
	private Typeface tf;
    /**
     * Singleton session; a successful post sets its user-has-posted flag.
     */
    SessionManager session;
    private Location location;

    /**
     * Boolean extra key read in onStart; when true, a submit that passes validation also logs the
     * onboarding poll-created event.
     */
    public static final String ONBOARDING = "onboarding";

	//defaults to all
    int gender = Constants.POLL_GENDER_ALL;
    /**
     * Filled from the ONBOARDING extra in onStart, which runs before any click can reach the
     * submit handler.
     */
    boolean onboarding = false;
	private WGCompositeTracker wgTracker;

    /**
     * Starts as the intent extra; removeFeaturedFeedFromList sets it to null when the loaded list
     * holds a global or all feed.
     */
    String feedId;
    /**
     * Feed posted to. Stays 0 unless the list holds a local feed, feedId parses, or a row is
     * picked; later sources overwrite earlier ones in that order.
     */
    private int currentFeedId;

    /**
     * Loaded feed list, filtered and reordered in the response handler before the adapter is built
     * on it.
     */
    private List<FeatureItem> postToFeedList;
    private FeaturedItemAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_wgcreate_poll);

        wgTracker = WGCompositeTracker.getInstance();
        // ONBOARDING
        {
            // The visit start logged here is closed by logUserScreenVisitEnd either when a submit
            // passes validation or in onBackPressed.
            wgTracker.logUserScreenVisitStart("ONBOARDING_POST_POLL_SCREEN");
        }

        feedId = getIntent().getStringExtra(EXTRA_FEED_ID);

		session = SessionManager.getInstance();
		context = this;
		
		changeColor(getResources().getColor(R.color.purple));

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionbar, null);
        // This local tf shadows the field; the title and gender labels use the Medium face, while
        // setFonts later sets the field to the Book face.
        Typeface tf = Typeface.createFromAsset(getAssets(), "Gotham-Medium.otf");
        ((TextView)v.findViewById(R.id.title)).setTypeface(tf);
		((TextView)v.findViewById(R.id.title)).setText(R.string.title_activity_wgcreate_poll);
        final TextView all = (TextView) findViewById(R.id.all), girls = (TextView) findViewById(R.id.girls), guys = (TextView) findViewById(R.id.guys);
        all.setTypeface(tf);
        girls.setTypeface(tf);
        guys.setTypeface(tf);
        // Each gender label highlights itself, greys the other two and stores its constant in
        // gender, which the submit handler sends; only the last tap counts.
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                all.setTextColor(getResources().getColor(R.color.purple));
                girls.setTextColor(getResources().getColor(R.color.second_grey));
                guys.setTextColor(getResources().getColor(R.color.second_grey));
                gender = Constants.POLL_GENDER_ALL;
            }
        });
        girls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                all.setTextColor(getResources().getColor(R.color.second_grey));
                girls.setTextColor(getResources().getColor(R.color.dark_pink));
                guys.setTextColor(getResources().getColor(R.color.second_grey));
                gender = Constants.GENDER_FEMALE;
            }
        });
        guys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                all.setTextColor(getResources().getColor(R.color.second_grey));
                girls.setTextColor(getResources().getColor(R.color.second_grey));
                guys.setTextColor(getResources().getColor(R.color.dark_blue));
                gender = Constants.GENDER_MALE;
            }
        });
		getSupportActionBar().setCustomView(v);

		mFinishButton = (Button)findViewById(R.id.finish);
		mMessage = (EditText)findViewById(R.id.question);
        mMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((TextView)findViewById(R.id.text_count)).setText("" + (130-mMessage.getText().length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        final EditText option1 = (EditText) findViewById(R.id.option_1), option2 = (EditText) findViewById(R.id.option_2),
                option3 = (EditText) findViewById(R.id.option_3),
                option4 = (EditText) findViewById(R.id.option_4);
        final ImageView check1 = (ImageView)findViewById(R.id.check_1), check2 = (ImageView)findViewById(R.id.check_2),
                check3 = (ImageView)findViewById(R.id.check_3), check4 = (ImageView)findViewById(R.id.check_4);
        option1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Options 1 and 2 count as filled when empty, since submit then sends Yes and No
                // in their place; only whitespace-only text turns the icon grey.
                if(option1.getText().toString().length() == 0 || !option1.getText().toString().trim().isEmpty())
                    check1.setImageDrawable(getResources().getDrawable(R.drawable.check_option_green));
                else check1.setImageDrawable(getResources().getDrawable(R.drawable.check_option));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        option2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(option2.getText().toString().length() == 0 || !option2.getText().toString().trim().isEmpty())
                    check2.setImageDrawable(getResources().getDrawable(R.drawable.check_option_green));
                else check2.setImageDrawable(getResources().getDrawable(R.drawable.check_option));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        option3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Options 3 and 4 are green only with non-blank text; blank ones are simply left
                // out on submit, so the grey icon marks an option that will be skipped.
                if(!option3.getText().toString().trim().isEmpty())
                    check3.setImageDrawable(getResources().getDrawable(R.drawable.check_option_green));
                else check3.setImageDrawable(getResources().getDrawable(R.drawable.check_option));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        option4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!option4.getText().toString().trim().isEmpty())
                    check4.setImageDrawable(getResources().getDrawable(R.drawable.check_option_green));
                else check4.setImageDrawable(getResources().getDrawable(R.drawable.check_option));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
		mFinishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

                // Disabled at once so repeated taps don't post twice; each failed check and the
                // error listener turn it back on.
                mFinishButton.setEnabled(false);
                mFinishButton.setClickable(false);

				// A completely empty question fails here; whitespace-only text passes this check
				// and is caught after the options are built.
				if(mMessage.getText().length() == 0){

					Toast.makeText(context, "Must fill in question before posting", Toast.LENGTH_SHORT).show();
                    mFinishButton.setEnabled(true);
                    mFinishButton.setClickable(true);

				}else{

					// The callback stores its result only in the location field; lat and lon below
					// read that field at this moment and stay 0 while it is null.
					LocationTracker tracker = LocationTracker.getInstance(WGCreatePollActivity.this);
					tracker.getLocation(new WGCallbackHolder.LocationAccessListener() {
						@Override
						public void onSuccess(Location mLocation) {
							location = mLocation;
						}

						@Override
						public void onFailure() {
						}
					});

					double lat = 0, lon = 0;
					if(location != null){
						lat = location.getLatitude();
						lon = location.getLongitude();
					}

                    // Worked case: option 1 empty, option 2 two spaces, option 3 Maybe, option 4
                    // empty gives [Yes, Maybe]; text is trimmed before it is sent.
                    JSONArray options = new JSONArray();
                    if(option1.getText().toString().length()==0) options.put("Yes");
                    else if(!option1.getText().toString().trim().isEmpty()) options.put(option1.getText().toString().trim());
                    if(option2.getText().toString().length()==0) options.put("No");
                    else if(!option2.getText().toString().trim().isEmpty()) options.put(option2.getText().toString().trim());
                    if(!option3.getText().toString().trim().isEmpty()) options.put(option3.getText().toString().trim());
                    if(!option4.getText().toString().trim().isEmpty()) options.put(option4.getText().toString().trim());

                    // Fewer than two options is only reachable when option 1 or 2 holds whitespace
                    // only, since empty ones default to Yes and No.
                    if(options.length()<2){
                        Toast.makeText(context, "Please enter at least two options.", Toast.LENGTH_SHORT).show();
                        mFinishButton.setEnabled(true);
                        mFinishButton.setClickable(true);
                    }else if(mMessage.getText().toString().trim().isEmpty()){
                        Toast.makeText(context, "Question can't be blank!", Toast.LENGTH_SHORT).show();
                        mFinishButton.setEnabled(true);
                        mFinishButton.setClickable(true);
                    } else {
                        String question = mMessage.getText().toString().trim();
                        // Makes the trimmed question end in a question mark, e.g. Is it raining
                        // becomes Is it raining?; the checks above guarantee it is not empty.
                        if(question.charAt(question.length()-1)!='?')
                            question += '?';

                        // The body carries the question, coordinates, the gender constant last
                        // tapped and the options array.
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("question", question);
                            obj.put("longitude", lon);
                            obj.put("latitude", lat);
                            obj.put("gender", gender);
                            obj.put("options", options);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // feedId is null when the intent had no extra or the feed list held a
                        // global or all feed; then currentFeedId keeps its earlier value.
                        if(feedId != null) {
                            currentFeedId = Integer.parseInt(feedId);
                        }

                        // The feed highlighted in the list takes precedence over the feed passed in
                        // the intent.
                        if(pickedFeatureItem != null) {
                            currentFeedId = pickedFeatureItem.getFeedId();
                        }


                        //ONBOARDING
                        {
                            wgTracker.logUserScreenVisitEnd("ONBOARDING_POST_POLL_SCREEN");
                            if(onboarding) {
                                // Logged on a validated submit, before the server replies.
                                wgTracker.logOnboardingEventCreatePoll(currentFeedId);
                            }
                        }
                        // Copied into final locals because the anonymous listener needs them; e.g.
                        // feed 42 yields the path polls/feed/42/new/.
                        final int finalCurrentFeedIdToNotify = currentFeedId;
                        final String feedIdSegment = "feed/" + currentFeedId;

                        JsonObjectRequest postRequest = new WGJsonObjectRequest(WGCreatePollActivity.this,  
                                Request.Method.POST,
                                "polls/"+feedIdSegment+"/new/",
                                obj,  new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                // Success tells the app model which feed gained a poll, marks the
                                // user as having posted, and logs gender, press and feed-choice
                                // events with the picked row's name or id, else the intent extra.
                                WGApplication.getInstance().getAppModel().notifyPollAdded(Integer.toString(finalCurrentFeedIdToNotify));
                                session.setUserHasPostPoll(true);

                                String actionLocation = null;
                                if(pickedFeatureItem != null) {
                                    actionLocation = pickedFeatureItem.getFeedNameOrId();
                                } else {
                                    actionLocation = getIntent().getStringExtra(EXTRA_FEED_ID);
                                }

                                wgTracker.logSelectGenderToPost(gender);
                                wgTracker.logPressPost(actionLocation);
                                wgTracker.logSelectFeedChoiceToPost(actionLocation);

                                finish();

                            }

                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                // On failure the form is kept and only the button is re-enabled,
                                // with no message shown.
                                mFinishButton.setEnabled(true);
                                mFinishButton.setClickable(true);
                            }

                        });
                        // 20000 ms first timeout, one retry and backoff multiplier 20, so the
                        // retry waits up to 20000 + 20000 × 20 = 420000 ms.
                        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 20));

                        WGApplication.getInstance().trackRequest(postRequest);
                    }
				}
			}
		});

        final ViewSwitcher switcherFeeds = (ViewSwitcher) findViewById(R.id.switcherFeeds);
        final ViewGroup feedsContainer = (ViewGroup) findViewById(R.id.feedsContainer);
        final TextView activeFeedName = (TextView) findViewById(R.id.selectedFeed);
        // Child 0 shows while the feed list loads; child 1 is shown once the list is in place.
        switcherFeeds.setDisplayedChild(0);

        JsonArrayRequest featuredRequest = new RestClientArray("feeds/", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                postToFeedList = WGService.parseFeaturedItems(response);

                // Filtering runs before the match below, so feedId may already be null there.
                removeFeaturedFeedFromList();

                // Finds the row whose name or id equals feedId; e.g. with rows A, B, C and feedId
                // B, the order becomes B, A, C.
                int indexOfCurrentFeed = Iterables.indexOf(postToFeedList, new Predicate<FeatureItem>() {
                    @Override
                    public boolean apply(FeatureItem topMenuItem) {
                        return TextUtils.equals(topMenuItem.getFeedNameOrId(), feedId);
                    }
                });
                // move the current feed to the top of the list
                if(indexOfCurrentFeed != -1) {
                    FeatureItem currentItem = postToFeedList.remove(indexOfCurrentFeed);
                    postToFeedList.add(0, currentItem);
                }
                adapter = new FeaturedItemAdapter(WGCreatePollActivity.this, postToFeedList, R.layout.item_feature_item_create_poll);
                Utils.setAdapter(feedsContainer, adapter);
                // Tapping a row highlights it, makes it the pick used on submit and shows its
                // display name.
                Utils.setOnItemClickListener(feedsContainer, new Function<Integer, Void>() {
                    @Override
                    public Void apply(Integer input) {
                        int itemPosition = input;
                        adapter.setPositionActivated(itemPosition);
                        pickedFeatureItem = adapter.getItem(itemPosition);
                        activeFeedName.setText(pickedFeatureItem.getDisplayName());
                        return null;
                    }
                });
                // The first row, which is the current feed when one matched, starts highlighted
                // and picked, so an untouched list posts to the row it shows.
                adapter.setPositionActivated(0);
                pickedFeatureItem = adapter.getItem(0);
                activeFeedName.setText(postToFeedList.get(0).getDisplayName());
                switcherFeeds.setDisplayedChild(1);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the switcher stays on child 0 and pickedFeatureItem stays null, so
                // submit falls back to feedId or the local feed id.
                Log.e("CreatePollActivity", "", error);
            }
        });

        WGApplication.getInstance().trackRequest(featuredRequest);
		setFonts();
	}

	/**
	 * Null until the feed list arrives; then the highlighted row.
	 */
	private FeatureItem pickedFeatureItem;

    /**
     * Sends a screen view named CreatePollActivity, then logs a POLL_POST page visit and an
     * open-post event with the intent's feed extra, which may be null.
     */
    @Override
	public void onStart() {
		super.onStart();
		
		Tracker t = ((WGApplication)getApplication()).getTracker(
	            WGApplication.TrackerName.APP_TRACKER);
	    t.setScreenName("CreatePollActivity");
	    t.send(new HitBuilders.ScreenViewBuilder().build());
        wgTracker.logPageVisit("POLL_POST");
        String actionLocation = getIntent().getStringExtra(EXTRA_FEED_ID);

        // Read here, and onStart runs before the user can press finish, so the flag is ready for
        // submit.
        onboarding = getIntent().getBooleanExtra(ONBOARDING, false);

        wgTracker.logOpenPostView(actionLocation);
	}
	
	@Override
	public void onBackPressed() {
		// Back always ends the onboarding screen visit and logs a cancel, using the picked row's
		// name or id when the list loaded, else the intent extra.
		super.onBackPressed();

        String actionLocation = null;
        if(pickedFeatureItem != null) {
            actionLocation = pickedFeatureItem.getFeedNameOrId();
        } else {
            actionLocation = getIntent().getStringExtra(EXTRA_FEED_ID);
        }
        //ONBOARDING
        {
            wgTracker.logUserScreenVisitEnd("ONBOARDING_POST_POLL_SCREEN");
            wgTracker.logOnboardingEventCreatePollCancel();
        }


        wgTracker.logCancelPostView(actionLocation);
	}

	@Override
	public void onStop() {
	    super.onStop();
	}
	
	/**
	 * Stores the Book face in the tf field for the question and finish button; the Medium face
	 * applied in onCreate is left as it is.
	 */
	private void setFonts(){
		tf  =Typeface.createFromAsset(getAssets(), "Gotham-Book.otf"); 
		mMessage.setTypeface(tf);	
		mFinishButton.setTypeface(tf);	
	}

    /**
     * Builds the intent for this screen with the given feed id as EXTRA_FEED_ID; passing null
     * leaves feedId unset.
     */
    public static Intent buildIntent(Context context, String defaultFeedId) {
        Intent feedIntent = new Intent(context, WGCreatePollActivity.class);
        feedIntent.putExtra(EXTRA_FEED_ID, defaultFeedId);
        return feedIntent;
    }

    /**
     * Walks the list with an iterator so rows can be removed in place. Global and all feeds are
     * dropped and clear feedId, whichever feed it named; campus feeds are dropped when
     * SessionManager.getUniversity() is false; a local feed's id becomes the default
     * currentFeedId.
     */
    private void removeFeaturedFeedFromList() {
        for(Iterator<FeatureItem> i = postToFeedList.iterator(); i.hasNext(); ) {
            FeatureItem item = i.next();
            if(item.isGlobalFeed()) {
                feedId = null;
                i.remove();
            }
            if (item.isCampusFeed() && (!SessionManager.getUniversity())) {
                i.remove();
            }
            if(item.isAllFeed()) {
                feedId = null;
                i.remove();
            }
            if(item.isLocalFeed()) {
                // Later local feeds overwrite earlier ones, so the last one listed wins.
                currentFeedId = item.getFeedId();
            }
        }
    }
}
