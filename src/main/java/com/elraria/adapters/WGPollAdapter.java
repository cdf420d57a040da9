/*
 * Binds a list of poll ids to interactive poll cards, reading and writing each poll's JSON through
 * the shared app model. getView inflates a fresh card per call and fills the banner, question, top
 * comment, favorite and recycle state. It then either builds answer rows whose first tap sends a
 * vote, or hands off to showUserResponse to draw overall result bars. Taps and swipes on result
 * rows go to showfilteredResponse, which steps the holder's filterPointer through the poll's
 * filters and back to the overall results. Answer rows are pooled by poll gender, and favorite,
 * recycle, vote and remove requests are WGJsonObjectRequests handed to trackRequest.
 */
package com.elraria.adapters;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elraria.callbacks.WGCallbackHolder;
import com.elraria.fragments.WGSinglePollListFragment;
import com.elraria.helpers.AppUtils;
import com.elraria.helpers.FontUtil;
import com.elraria.helpers.JsonUtils;
import com.elraria.helpers.LocationTracker;
import com.elraria.helpers.OnSwipeTouchListener;
import com.elraria.helpers.Utils;
import com.elraria.helpers.WGCompositeTracker;
import com.elraria.helpers.WGJsonObjectRequest;
import com.elraria.models.AppModel;
import com.elraria.utils.Recycler;
import com.elraria.views.SquareButton;
import com.elraria.elraria.Constants;
import com.elraria.elraria.R;
import com.elraria.elraria.SessionManager;
import com.elraria.elraria.WGApplication;
import com.elraria.elraria.WGCommentActivity;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are poll id strings; the card content comes from the app model, not from the list. The
 * adapter itself is the click listener for the share, top comment, comments count and remove views
 * of every card.
 */
public class WGPollAdapter extends ArrayAdapter<String> implements View.OnClickListener, ToggleButton.OnCheckedChangeListener {
    /**
     * Used for resources, Glide loads, dialogs, toasts, starting activities and building requests;
     * getView inflates with the parent's own context instead.
     */
    private Context context;
    Fragment parentFragment;
    private final static String TAG = "WGPollAdapter";
    /**
     * List type given by the caller: TYPE_FEATURED_AREA suppresses vote rows, the value is logged
     * with each new favorite, and it is sent as the "type" extra to the comment screen.
     */
    private int type;
    /**
     * Re-read from WGApplication at the start of every getView; click handlers fetch poll state
     * again by id through it at click time instead of keeping the bound JSON object.
     */
    AppModel appModel;
    /**
     * Non-null whenever a fragment was passed in, since the constructor casts it; when null the
     * remove button is hidden and a confirmed removal only refreshes the adapter.
     */
    WGSinglePollListFragment singlePollListFragment;
    LocationTracker locationTracker;
    /**
     * One field shared by all cards and the vote thread. Location callbacks store into it, and the
     * recycle and vote code read it right after calling getLocation, so a request carries whatever
     * value is there at that moment, or no coordinates while it is null.
     */
    Location location;
    /**
     * Passed as the fallback to JsonUtils.getStringOr when a recycle request reads the poll's
     * "banner".
     */
    String defaultBanner;
    /**
     * Written from the poll's "gender" in getView and read later by that method and its vote
     * handler; showfilteredResponse and showUserResponse use a local of the same name instead.
     * Zero is its value until a poll supplies one.
     */
    int pollGender = 0;
    /**
     * Pool of detached answer rows keyed by poll gender. recycleAnswerChildrens fills it and
     * getAnswerChildView draws from it, so a reused row has the layout that was inflated for its
     * key.
     */
    private final Recycler<Integer, View> pollAnswerViewRecycler = new Recycler<>();

    /**
     * TAP and SWIPE_LEFT advance the filter pointer by one; SWIPE_RIGHT moves it back by one, and
     * from the first filter to the overall results.
     */
    private enum Gesture {
        TAP, SWIPE_LEFT, SWIPE_RIGHT
    }

    /**
     * Passes 0 as the row layout because getView inflates poll_layout itself; the id list becomes
     * the adapter data that getItem, getPosition and removeItem work on.
     */
    public WGPollAdapter(Context ctx, int type, String defaultBanner, List<String> pollIdList, Fragment frag, PollResponseCallback callbackParent) {
        super(ctx, 0, pollIdList);
        this.callbackParent = callbackParent;

        context = ctx;
        this.type = type;
        this.parentFragment = frag;
        appModel = WGApplication.getInstance().getAppModel();
        locationTracker = LocationTracker.getInstance(ctx);
        // Any other fragment type fails this cast with ClassCastException; a null fragment leaves
        // the field null.
        if (frag != null) {
            singlePollListFragment = (WGSinglePollListFragment) frag;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) throws NullPointerException {
        final ViewHolderPoll viewHolder;

        final String pollId = this.getItem(position);
        appModel = WGApplication.getInstance().getAppModel();
        final JSONObject pollObject = appModel.getPollObject(pollId);

        // The passed convertView is discarded and a new card is inflated on every call, so no
        // holder state or listener carries over between rows; only answer rows are reused, through
        // the gender pool.
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.poll_layout, parent, false);

        viewHolder = new ViewHolderPoll();
        viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.rellayout);
        viewHolder.votesCount = (TextView) convertView.findViewById(R.id.banner_text_1);
        viewHolder.bannerText = (TextView) convertView.findViewById(R.id.time_and_school);
        viewHolder.answeresContainer = (LinearLayout) convertView.findViewById(R.id.llayout);
        viewHolder.topComment = (TextView) convertView.findViewById(R.id.top_comment);
        viewHolder.question = (TextView) convertView.findViewById(R.id.text_question);
        viewHolder.pictureQuestion = (ImageView) convertView.findViewById(R.id.picture_question);
        viewHolder.commentsCount = (TextView) convertView.findViewById(R.id.comments_button);
        viewHolder.star = (SquareButton) convertView.findViewById(R.id.star);
        viewHolder.shareButton = (ImageView) convertView.findViewById(R.id.share_button);
        viewHolder.recycled = (SquareButton) convertView.findViewById(R.id.recycled);
        viewHolder.check = (ImageView) convertView.findViewById(R.id.check);
        viewHolder.commentsIcon = (ImageView) convertView.findViewById(R.id.comments_small);
        viewHolder.views = new ArrayList<>();
        viewHolder.favoritesCount = (TextView) convertView.findViewById(R.id.favorites);
        viewHolder.favoriteButton = (ToggleButton) convertView.findViewById(R.id.favorite_radio_button);
        viewHolder.recycleButton = (ToggleButton) convertView.findViewById(R.id.recycle_radio_button);
        viewHolder.recyclesCount = (TextView) convertView.findViewById(R.id.recycles);
        viewHolder.recycleLayout = (LinearLayout) convertView.findViewById(R.id.recycle);
        viewHolder.remove = (ImageView) convertView.findViewById(R.id.remove);
        viewHolder.filterIndicatorContainer = (LinearLayout) convertView.findViewById(R.id.filter_container);

        // The holder is kept under the layout id and the position under the rellayout id; the
        // swipe handlers read that position back from the card.
        convertView.setTag(R.layout.poll_layout, viewHolder);
        convertView.setTag(R.id.rellayout, position);

        try {
            viewHolder.filterIndicatorContainer.setTag(position);

            // The shared onClick resolves the poll from this position tag. The button is hidden
            // when there is no single-poll list fragment to remove the row from.
            viewHolder.remove.setTag(position);
            viewHolder.remove.setOnClickListener(this);

            if (singlePollListFragment == null) {
                viewHolder.remove.setVisibility(View.GONE);
            }
        } catch (NullPointerException ne) {

        }

        JSONArray options = null;
        JSONArray optionCounts = null;
        try {
            // A true "deletable" also hides the button; false or a missing flag leaves the
            // visibility chosen above.
            final boolean deletable = pollObject.getBoolean("deletable");
            if (deletable) {
                viewHolder.remove.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            // A missing "options" leaves both arrays null, and a missing "option_counts" leaves
            // only optionCounts null; getTotalVotes treats a null array as zero votes.
            options = pollObject.getJSONArray("options");
            optionCounts = pollObject.getJSONArray("option_counts");
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        String question = "";

        try {
            // Gender is read first, so a poll without it keeps the previous pollGender and an
            // empty question, since getString is never reached.
            pollGender = pollObject.getInt("gender");
            question = pollObject.getString("question");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        try {
            String pictureQuestionUrl = pollObject.getString("picture_question");
            // Any URL text containing "null", including a JSON null read as a string, skips the
            // image. Otherwise the URL is loaded as it is.
            if (!pictureQuestionUrl.contains("null")) {
                viewHolder.pictureQuestion.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.pictureQuestion.getLayoutParams();
                // A fixed height of 1040 pixels, as layout params are in pixels, set only when an
                // image is shown. The tag lets onClick find the position under this key when the
                // plain tag is missing.
                layoutParams.height = 1040;
                viewHolder.pictureQuestion.setLayoutParams(layoutParams);
                viewHolder.pictureQuestion.setTag(R.id.picture_question, position);

                // Any URL containing "gif" in any letter case is loaded as an animated GIF without
                // disk caching; others keep the source file on disk, cross-fade in and skip
                // Glide's transformation.
                if (pictureQuestionUrl.toLowerCase().contains("gif")) {
                    Glide.with(context).load(pictureQuestionUrl).asGif().diskCacheStrategy(DiskCacheStrategy.NONE).into(viewHolder.pictureQuestion);
                } else {
                    Glide.with(context).load(pictureQuestionUrl)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .crossFade().dontTransform().into(viewHolder.pictureQuestion);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Sum of the overall option counts, captured by the vote handler as the pre-vote total;
        // for counts [3,1] it is 4.
        final int totalVotes = getTotalVotes(optionCounts);

        try {
            // Fills the banner, the recycled badge and the formatted vote count from the model;
            // setBanner swallows its own failures.
            setBanner(viewHolder, totalVotes, pollId);
            Spannable questionspan = new SpannableString(question);
            // The spans cover the prefix word and its colon: 0..5 is "Guys:" and 0..6 is "Girls:".
            // Any other gender shows the bare question.
            if (pollGender == Constants.GENDER_MALE) {
                questionspan = new SpannableString("Guys: " + question);
                questionspan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                questionspan.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (pollGender == Constants.GENDER_FEMALE) {
                questionspan = new SpannableString("Girls: " + question);
                questionspan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.pink)), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                questionspan.setSpan(new StyleSpan(Typeface.BOLD), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }

            viewHolder.question.setText(questionspan);

            // With no replies the star, count and icon are hidden and a centered invitation
            // replaces the top comment. A missing comment_count throws and skips this whole block,
            // leaving the question already set.
            if (pollObject.getInt("comment_count") <= 0) {
                viewHolder.star.setVisibility(View.GONE);
                viewHolder.topComment.setText("Be the first to reply!");
                viewHolder.topComment.setGravity(Gravity.CENTER);
                viewHolder.commentsCount.setVisibility(View.GONE);
                viewHolder.commentsIcon.setVisibility(View.GONE);

            } else {
                viewHolder.star.setVisibility(View.VISIBLE);
                viewHolder.commentsCount.setVisibility(View.VISIBLE);
                viewHolder.commentsIcon.setVisibility(View.VISIBLE);
                viewHolder.commentsCount.setText(pollObject.getString("comment_count"));
                // The top comment shows only when present and not JSON null, as handle, space,
                // text, with the handle bold and, for gendered polls, colored. Otherwise the view
                // keeps the layout's own text.
                if (pollObject.has("top_comment") && !pollObject.isNull("top_comment")) {
                    String topComment = pollObject.getJSONObject("top_comment").getString("text");
                    String userHanle = pollObject.getJSONObject("top_comment").getJSONObject("user").getString("handle");
                    Spannable topCommentSpan = new SpannableString(userHanle + " " + topComment);

                    if (pollGender == Constants.GENDER_MALE) {
                        topCommentSpan.setSpan(
                                new ForegroundColorSpan(context.getResources().getColor(R.color.blue)),
                                0,
                                userHanle.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                    } else if (pollGender == Constants.GENDER_FEMALE) {
                        topCommentSpan.setSpan(
                                new ForegroundColorSpan(context.getResources().getColor(R.color.pink)),
                                0,
                                userHanle.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                    }

                    topCommentSpan.setSpan(new StyleSpan(Typeface.BOLD), 0,
                            userHanle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    viewHolder.topComment.setText(topCommentSpan);
                    viewHolder.topComment.setGravity(Gravity.NO_GRAVITY);
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


        try {
            // One indicator per filter, capped at 11, with each filter object stored in the holder
            // by index. The cap applies only to the indicators; showfilteredResponse steps through
            // every filter in the array.
            JSONArray filters = pollObject.getJSONArray("filters");
            viewHolder.filterIndicatorContainer.removeAllViews();
            if (filters != null && filters.length() > 0) {
                for (int i = 0; i < filters.length() && i < 11; i++) {
                    ImageView filterIndicatorIcon = getFilterIndicatorIcon();
                    viewHolder.filterIndicatorContainer.addView(filterIndicatorIcon);
                    viewHolder.filterIndicatorArray.add(filterIndicatorIcon);

                    JSONObject value = filters.getJSONObject(i);
                    viewHolder.filterValues.put(i, value);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // isNull is true when "favorite" is absent or JSON null, so favorite being false means the
        // user has favorited the poll, and the button starts checked in red.
        boolean favorite = pollObject.isNull("favorite");

        try {
            viewHolder.favoritesCount.setText(pollObject.getString("favorite_count"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (!favorite) {
            viewHolder.favoriteButton.setChecked(true);
            viewHolder.favoritesCount.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            try {

                viewHolder.favoriteButton.setChecked(false);

                // A zero count is drawn transparent, so the "0" takes up space without showing.
                if (pollObject.getInt("favorite_count") == 0) {
                    viewHolder.favoritesCount.setTextColor(context.getResources().getColor(android.R.color.transparent));
                } else {
                    viewHolder.favoritesCount.setTextColor(context.getResources().getColor(R.color.comments_count_text));
                }
                viewHolder.favoriteButton.setTag(position);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        // Disables the button until the request ends, updates the count text at once from the
        // model's count, then POSTs the favorite or DELETEs it. Success writes the count and
        // favorite record into the model; success and error both re-enable the button, and an
        // error leaves the changed text in place. Example: with count 4, checking shows 5 and
        // saves 5.
        viewHolder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.favoriteButton.setEnabled(false);
                try {
                    final int current_favorite_count = appModel
                            .getPollObject(pollId).getInt("favorite_count");
                    final JSONObject obj = new JSONObject();

                    obj.put("poll", appModel.getPollObject(pollId).getInt("id"));

                    // A ToggleButton flips its checked state before calling the click listener, so
                    // this is the state the user just chose.
                    if (((ToggleButton) v).isChecked()) {

                        viewHolder.favoritesCount.setTextColor(context.getResources().getColor(R.color.red));

                        viewHolder.favoritesCount.setText(current_favorite_count + 1 + "");
                        WGCompositeTracker.getInstance().logFavourite(type);

                        // The body is the {"poll": id} object built above; the same object is sent
                        // with the DELETE below.
                        JsonObjectRequest postRequest = new WGJsonObjectRequest(WGPollAdapter.this.context, Request.Method.POST, "polls/" + pollId + "/favorite/", obj,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        appModel.notifyFavoriteAdded(pollId);
                                        try {
                                            JSONObject pollObject = appModel.getPollObject(pollId);
                                            // The model count is the value read at tap time plus
                                            // one, not a value from the server; the response
                                            // object is stored as the favorite record.
                                            pollObject.put("favorite_count", current_favorite_count + 1);
                                            pollObject.put("favorite", response);
                                            appModel.savePollObject(pollObject);
                                            viewHolder.favoriteButton.setEnabled(true);
                                        } catch (JSONException e) {
                                            viewHolder.favoriteButton.setEnabled(true);
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        viewHolder.favoriteButton.setEnabled(true);
                                    }
                                });
                        WGApplication.getInstance().trackRequest(postRequest);
                    } else {
                        // The color is decided from the count before the decrement: a count of 1
                        // shows "0" in the normal color, and only an already-zero count turns
                        // transparent.
                        if (appModel.getPollObject(pollId).getInt("favorite_count") == 0) {
                            viewHolder.favoritesCount.setTextColor(context.getResources().getColor(android.R.color.transparent));
                        } else {
                            viewHolder.favoritesCount.setTextColor(context.getResources().getColor(R.color.comments_count_text));
                        }

                        viewHolder.favoritesCount.setText(current_favorite_count - 1 + "");


                        JsonObjectRequest postRequest = new WGJsonObjectRequest(WGPollAdapter.this.context, Request.Method.DELETE, "polls/" + pollId + "/favorite/", obj,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            appModel.notifyFavoriteRemoved(pollId);
                                            JSONObject pollObject = appModel.getPollObject(pollId);
                                            pollObject.put("favorite_count", current_favorite_count - 1);
                                            // org.json removes the key when null is put, so the
                                            // next bind sees isNull("favorite") and draws the
                                            // button unchecked.
                                            pollObject.put("favorite", null);
                                            appModel.savePollObject(pollObject);
                                            viewHolder.favoriteButton.setEnabled(true);
                                        } catch (JSONException e) {
                                            viewHolder.favoriteButton.setEnabled(true);
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        viewHolder.favoriteButton.setEnabled(true);
                                    }
                                });
                        WGApplication.getInstance().trackRequest(postRequest);
                    }
                    updateUserFavorite(pollId, 1);
                } catch (JSONException e) {
                }
            }
        });


        try {
            // Both flags must be present; if either is missing, the JSONException skips
            // visibility, counts and the recycle listener for this card.
            boolean recyclable = pollObject.getBoolean("recyclable");
            final boolean recycled = pollObject.getBoolean("recycled");

            if (recyclable) {
                viewHolder.recycleLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.recycleLayout.setVisibility(View.GONE);
            }

            try {
                viewHolder.recyclesCount.setText(pollObject.getString("recycle_count"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only the not-recycled branch installs a click listener.
            if (recycled) {
                viewHolder.recycleButton.setChecked(true);
                viewHolder.recyclesCount.setTextColor(context.getResources().getColor(R.color.green));
            } else if (!recycled) {
                viewHolder.recycleButton.setChecked(false);
                try {
                    if (pollObject.getInt("recycle_count") == 0) {
                        viewHolder.recyclesCount.setTextColor(context.getResources().getColor(android.R.color.transparent));
                    } else {
                        viewHolder.recyclesCount.setTextColor(context.getResources().getColor(R.color.comments_count_text));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final AtomicBoolean isRecyclingInProgress = new AtomicBoolean(false);

                // Starts true on every bind and turns false after a successful recycle, after
                // which the handler only re-checks the button.
                final AtomicBoolean canRecycle = new AtomicBoolean(true);
                viewHolder.recycleButton.setTag(position);
                viewHolder.recycleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        WGCompositeTracker.getInstance().logRecyclePost(pollId);
                        // Disabled on every tap; the dialog's cancel path and the request's error
                        // path re-enable it, while success leaves it disabled.
                        viewHolder.recycleButton.setEnabled(false);
                        if (!canRecycle.get()) {
                            viewHolder.recycleButton.setChecked(true);
                        } else {
                            // Undoes the toggle's own flip; the card shows the checked state once
                            // a later bind reads recycled as true.
                            viewHolder.recycleButton.setChecked(false);
                            // Asks for confirmation. Ok sends the recycle, while Cancel and the
                            // back key both end in a dialog cancel, whose listener re-enables the
                            // button.
                            new MaterialDialog.Builder(context)
                                    .title("Recycle")
                                    .titleColorRes(R.color.green)
                                    .content("Ask to local feed.")
                                    .cancelable(true)
                                    .typeface(Typeface.createFromAsset(context.getAssets(), "Gotham-Book.otf"),
                                            Typeface.createFromAsset(context.getAssets(), "Gotham-Book.otf"))
                                    .negativeText("Cancel")
                                    .positiveText("Ok")
                                    .cancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            viewHolder.recycleButton.setEnabled(true);
                                        }
                                    })
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            super.onPositive(dialog);
                                            final JSONObject obj = new JSONObject();
                                            try {
                                                // The body carries the poll's banner, or
                                                // defaultBanner through JsonUtils, plus latitude and
                                                // longitude when location holds a value.
                                                String banner = JsonUtils.getStringOr(appModel.getPollObject(pollId), "banner", defaultBanner);
                                                obj.put("banner", banner);
                                                LocationTracker gpsTracker = LocationTracker.getInstance(context);
                                                gpsTracker.getLocation(new WGCallbackHolder.LocationAccessListener() {
                                                    @Override
                                                    public void onSuccess(Location mLocation) {
                                                        location = mLocation;
                                                    }

                                                    @Override
                                                    public void onFailure() {
                                                        // A failed lookup stores a 0,0 location, so a
                                                        // request made after it sends zero coordinates
                                                        // rather than none.
                                                        location = new Location("WGLocationProvider");
                                                        location.setLatitude(0d);
                                                        location.setLongitude(0d);

                                                    }
                                                });

                                                if (location != null) {
                                                    obj.put("latitude", location.getLatitude());
                                                    obj.put("longitude", location.getLongitude());
                                                }
                                            } catch (JSONException e) {
                                            }

                                            isRecyclingInProgress.set(true);

                                            JsonObjectRequest postRequest = new WGJsonObjectRequest(WGPollAdapter.this.context, Request.Method.POST, "polls/" + pollId + "/recycle/", obj,
                                                    new Response.Listener<JSONObject>() {
                                                        @Override
                                                        public void onResponse(JSONObject response) {
                                                            isRecyclingInProgress.set(true);
                                                            JSONObject pollObject = appModel.getPollObject(pollId);
                                                            try {
                                                                // recycle_count is read as a string and parsed, then
                                                                // saved incremented by one with recycled set, so the
                                                                // next bind shows the checked, green state; the
                                                                // visible count text is not changed here.
                                                                int recycleCount = Integer.parseInt(appModel.getPollObject(pollId).getString("recycle_count"));
                                                                canRecycle.set(false);
                                                                pollObject.put("recycled", true);
                                                                pollObject.put("recycle_count", recycleCount + 1);
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }

                                                            appModel.savePollObject(pollObject);
                                                            viewHolder.recyclesCount.setTextColor(context.getResources().getColor(R.color.green));
                                                            viewHolder.recycleButton.setEnabled(false);
                                                        }
                                                    },
                                                    new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            // On failure the error body is logged, the button is
                                                            // unchecked and re-enabled, and a toast is shown.
                                                            Log.e(TAG, "recycle=>" + Utils.dumpNetworkResponse(error.networkResponse), error);
                                                            isRecyclingInProgress.set(true);
                                                            viewHolder.recycleButton.setChecked(false);
                                                            viewHolder.recycleButton.setEnabled(true);
                                                            Toast.makeText(context, "Someone may have already asked that poll in your area.", Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                            );
                                            WGApplication.getInstance().trackRequest(postRequest);
                                        }

                                        @Override
                                        public void onNegative(MaterialDialog dialog) {
                                            super.onNegative(dialog);
                                            dialog.cancel();
                                        }
                                    })
                                    .show();
                        }
                    }
                });
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        viewHolder.shareButton.setTag(position);

        viewHolder.shareButton.setOnClickListener(this);

        final View touchEvent = (View) viewHolder.topComment.getParent();

        touchEvent.post(new Runnable() {

            @Override
            public void run() {
                // Post in the parent's message queue to make sure the parent
                // lays out its children before we call getHitRect()
                Rect delegateArea = new Rect();
                viewHolder.topComment.getHitRect(delegateArea);
                // Grows the hit rect 2000 px left, right and down but not up, so taps over most of
                // the parent below the comment's top reach topComment and open the comment screen.
                delegateArea.right += 2000;
                delegateArea.left -= 2000;
                delegateArea.bottom += 2000;

                touchEvent.setTouchDelegate(new TouchDelegate(delegateArea,
                        viewHolder.topComment));
            }
        });

        // Both views open the comment screen through onClick, which reads these position tags.
        viewHolder.topComment.setTag(position);
        viewHolder.topComment.setOnClickListener(this);
        viewHolder.commentsCount.setTag(position);
        viewHolder.commentsCount.setOnClickListener(this);

        JSONArray option_ordering = null;

        final LinearLayout answersContainer = viewHolder.answeresContainer;
        // Starts true while the poll has no "response", meaning the user can still vote; the vote
        // handler sets it false, and from then on a tap cycles filters.
        final AtomicBoolean answered = new AtomicBoolean(pollObject.isNull("response"));

        try {
            // A missing ordering stays null, and rows fall back to the natural option order.
            option_ordering = pollObject.getJSONArray("option_ordering");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Vote rows are built only outside the featured list, before any response, and when the
        // poll is for everyone or for the user's gender; every other case shows results.
        if (this.type != Constants.TYPE_FEATURED_AREA && answered.get() && (pollGender == Constants.POLL_GENDER_ALL || pollGender == SessionManager.getGender())) {
            viewHolder.views.clear();
            // Any rows already in the container go back to the pool first.
            recycleAnswerChildrens(answersContainer);

            for (int i = 0; i < options.length(); i++) {
                /*
                We have given the minSDK level lower than the required SDK level
                Hence we need to check the current SDK level of the runtime device.
                 */
                int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                // Resets the header check icon and vote count to the neutral look, the same on
                // every pass; from Jelly Bean on the icon is set as the image, earlier as the
                // background.
                if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    viewHolder.check.setImageDrawable(context.getResources().getDrawable(R.drawable.check));
                    viewHolder.votesCount.setTextColor(context.getResources().getColor(R.color.comments_count_text));
                } else {
                    viewHolder.check.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.check));
                    viewHolder.votesCount.setTextColor(context.getResources().getColor(R.color.comments_count_text));
                }

                // A pooled or newly inflated row in the poll's gender color.
                final View child = this.getAnswerChildView(parent, pollGender);
                // The option row index goes under item_clicked_position for the vote handler, and
                // the card position is the plain tag for the filter cycle.
                child.setTag(R.id.item_clicked_position, i);
                child.setTag(position);
                ImageView image = (ImageView) child.findViewById(R.id.image);
                image.setVisibility(View.GONE);
                TextView optionTextView = (TextView) child.findViewById(R.id.title);
                try {
                    // Row i shows option option_ordering[i]; with ordering [2,0,1], row 0 shows
                    // options[2].
                    optionTextView.setText(options.getString(option_ordering == null ? i : (Integer) option_ordering.get(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                TextView percentTextView = (TextView) child.findViewById(R.id.percent);
                // No percentages are shown until a vote is cast.
                percentTextView.setText("");
                final JSONArray finalOptionCounts = optionCounts;
                // The first tap votes; later taps show filtered results.
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!answered.get()) {
                            showfilteredResponse((int) v.getTag(), viewHolder, -1, R.id.item_clicked_position, Gesture.TAP);
                        } else {
                            // The total and the banner are raised by one before the server
                            // answers.
                            final int newTotalVotes = totalVotes + 1;
                            // Set at once, so a second tap, even before the vote is sent, shows
                            // filters rather than voting again. The error callback leaves the flag
                            // false as well.
                            answered.set(false);
                            try {
                                setBanner(viewHolder, totalVotes + 1, pollId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // Row index of the tapped option, shadowing the card position. The
                            // response stored below first uses this row index; the mapped option
                            // index replaces it once the bars are set.
                            final int position = (int) v.getTag(R.id.item_clicked_position);
                            JSONArray option_ordering = null;
                            try {
                                // When option_ordering is missing, getJSONArray throws here, so
                                // this first save and notification are skipped too; the loop then
                                // builds an identity ordering for the later steps.
                                option_ordering = appModel.getPollObject(pollId).getJSONArray("option_ordering");

                                JSONObject json = appModel.getPollObject(pollId);
                                final JSONObject responseObject = new JSONObject();
                                responseObject.put("response", position);
                                json.put("response", responseObject);
                                appModel.savePollObject(json);
                                WGApplication.getInstance().getAppModel().notifyPollResponse(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Each row's target percentage against the raised total, with the
                            // tapped row counting one extra vote. Example: counts [3,1] with no
                            // ordering and a tap on row 1 give total 5, row 0 at 60% and row 1 at
                            // (1+1)/5 = 40%.
                            final Map<ProgressBar, Integer> goals = new HashMap<>();
                            for (int i = 0; i < finalOptionCounts.length(); i++) {

                                // Colors the header check and vote count for the poll's gender; it
                                // repeats for each row with the same result.
                                drawCheck(pollGender, viewHolder, true);
                                try {
                                    ProgressBar bar;
                                    TextView percentTextView;
                                    int option;

                                    // Row i shows option option_ordering[i].
                                    try {
                                        bar = (ProgressBar) viewHolder.views.get(i).findViewById(R.id.progressBar);
                                        percentTextView = (TextView) viewHolder.views.get(i).findViewById(R.id.percent);
                                        option = (int) option_ordering.get(i);
                                    } catch (NullPointerException ne) {
                                        option_ordering = new JSONArray();
                                        for (int t = 0; t < finalOptionCounts.length(); t++) {
                                            option_ordering.put(t);
                                        }
                                        bar = (ProgressBar) viewHolder.views.get(i).findViewById(R.id.progressBar);
                                        percentTextView = (TextView) viewHolder.views.get(i).findViewById(R.id.percent);
                                        option = (int) option_ordering.get(i);
                                    }
                                    boolean active = (position == i);


                                    if (active) {
                                        ImageView image = (ImageView) viewHolder.views.get(i).findViewById(R.id.image);
                                        image.setVisibility(View.VISIBLE);
                                        drawPaw(pollGender, viewHolder, image);
                                    }

                                    // Counts are indexed by option, not by row, so the ordering
                                    // maps row i to its count.
                                    int optionCountAdjusted = finalOptionCounts.getInt(option);
                                    if (active) {
                                        optionCountAdjusted++;
                                    }
                                    final int newProgress = getAnswerProgressBarProgress(optionCountAdjusted, newTotalVotes);
                                    percentTextView.setText(newProgress + "%");


                                    goals.put(bar, newProgress);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // One animator drives all bars from 0 to their goals over 300 ms; at
                            // animated value 50, a 60% goal shows 30.
                            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
                            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    int currentProgress = (Integer) animation.getAnimatedValue();
                                    for (Map.Entry<ProgressBar, Integer> entry : goals.entrySet()) {
                                        entry.getKey().setProgress(entry.getValue() * currentProgress / 100);
                                    }
                                }
                            });
                            valueAnimator.setDuration(300);
                            valueAnimator.setInterpolator(new DecelerateInterpolator());
                            valueAnimator.start();

                            // Stored on the row so recycleAnswerChildrens can cancel it before the
                            // row goes back to the pool.
                            child.setTag(R.id.item_animation, valueAnimator);

                            final JSONObject obj = new JSONObject();
                            try {
                                // Puts the chosen option's count plus one back into the
                                // option_counts array read from the poll object, at the mapped
                                // option index, and builds the {poll, response} body with that
                                // same option index.
                                int option_count = appModel.getPollObject(pollId).getJSONArray("option_counts").getInt((int) option_ordering.get(position));
                                appModel.getPollObject(pollId).getJSONArray("option_counts").put((int) option_ordering.get(position), option_count + 1);

                                obj.put("poll", appModel.getPollObject(pollId).getInt("id"));
                                obj.put("response", (int) option_ordering.get(position));
                            } catch (JSONException e) {
                            }
                            JSONObject response = new JSONObject();
                            try {
                                // Replaces the earlier row-index response with the mapped option
                                // index, the value showUserResponse compares against when placing
                                // the paw.
                                response.put("response", (int) option_ordering.get(position));
                                JSONObject json = appModel.getPollObject(pollId);
                                json.put("response", response);
                                appModel.savePollObject(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The location lookup and the POST run on a new thread; if the request
                            // fails, answered stays false.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {


                                    locationTracker.getLocation(new WGCallbackHolder.LocationAccessListener() {
                                        @Override
                                        public void onSuccess(Location mLocation) {
                                            location = mLocation;
                                        }

                                        @Override
                                        public void onFailure() {
                                            location = new Location("WGLocationProvider");
                                            location.setLatitude(0d);
                                            location.setLongitude(0d);
                                        }
                                    });

                                    if (location != null) {

                                        try {
                                            obj.put("latitude", location.getLatitude());
                                            obj.put("longitude", location.getLongitude());
                                        } catch (JSONException e) {
                                            Log.e(TAG, "", e);
                                        }
                                    }
                                    JsonObjectRequest postRequest = new WGJsonObjectRequest(WGPollAdapter.this.context, Request.Method.POST, "polls/" + pollId + "/response/new/", obj,
                                            new Response.Listener<JSONObject>() {
                                                @Override
                                                public void onResponse(JSONObject response) {
                                                    // The server's response object is passed to the
                                                    // model's poll-response notification.
                                                    WGApplication.getInstance().getAppModel().notifyPollResponse(response);
                                                }
                                            },
                                            new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    answered.set(false);
                                                }
                                            });
                                    WGApplication.getInstance().trackRequest(postRequest);
                                }
                            }).start();
                        }
                    }
                });


                // Swipes read the card position from the card tag and pass the holder's current
                // filterPointer, so the pointer is kept and only the gesture decides the
                // direction.
                final View finalView = convertView;
                child.setOnTouchListener(new OnSwipeTouchListener(context) {

                    public void onSwipeRight() {
                        int position = (int) finalView.getTag(R.id.rellayout);
                        showfilteredResponse(position, viewHolder, viewHolder.filterPointer, R.id.item_clicked_position, Gesture.SWIPE_RIGHT);
                    }

                    public void onSwipeLeft() {
                        int position = (int) finalView.getTag(R.id.rellayout);
                        showfilteredResponse(position, viewHolder, viewHolder.filterPointer, R.id.item_clicked_position, Gesture.SWIPE_LEFT);
                    }

                });
                // holder.views keeps rows in order; the vote handler uses it to find row i's bar
                // and percent, and setFonts uses it to style them.
                viewHolder.views.add(child);
                answersContainer.addView(child);
            }
        } else {
            try {
                // Voted, featured and other-gender polls go straight to the overall results; JSON
                // failures there are only logged.
                showUserResponse(position, viewHolder);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Runs after the answer rows exist, so their text is styled too.
        setFonts(viewHolder);

        return convertView;
    }

    private void updateUserFavorite(String pollId, int method) {
    }

    /**
     * Rounded percentage of the total, 0 when either count is 0, so an empty poll does not divide
     * by zero. Example: 1 of 3 gives 33 and 2 of 3 gives 67; with rounding, the rows need not add
     * up to 100.
     */
    private int getAnswerProgressBarProgress(int optionVotes, int totalPollVotes) {
        if (totalPollVotes == 0 || optionVotes == 0) {
            return 0;
        }
        return (int) Math.round((double) 100 * optionVotes / totalPollVotes);
    }

    /**
     * Cancels each row's running animator, returns the row to the pool under the gender it was
     * inflated with, then detaches all rows. Every pooled row comes from getAnswerChildView, which
     * sets that gender tag; a child without it would fail the int cast.
     */
    private void recycleAnswerChildrens(LinearLayout answersContainer) {
        for (int i = 0; i < answersContainer.getChildCount(); i++) {
            View child = answersContainer.getChildAt(i);
            ValueAnimator animation = (ValueAnimator) child.getTag(R.id.item_animation);
            if (animation != null) {
                animation.cancel();
                child.setTag(R.id.item_animation, null);
            }
            pollAnswerViewRecycler.recycle((int) child.getTag(R.id.item_poll_gender), child);
        }
        answersContainer.removeAllViews();
    }

    @NonNull
    private View getAnswerChildView(ViewGroup parent, int pollGender) {
        View child = pollAnswerViewRecycler.reuse(pollGender);
        if (child == null) {
            if (pollGender == Constants.GENDER_MALE)
                child = LayoutInflater.from(parent.getContext()).inflate(R.layout.option_layout_blue, parent, false);
            else if (pollGender == Constants.GENDER_FEMALE)
                child = LayoutInflater.from(parent.getContext()).inflate(R.layout.option_layout_pink, parent, false);
            else
                child = LayoutInflater.from(parent.getContext()).inflate(R.layout.option_layout_purple, parent, false);

            child.setTag(R.id.item_poll_gender, pollGender);
            final ProgressBar bar = (ProgressBar) child.findViewById(R.id.progressBar);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(Utils.dpToPx(10, context), 0, Utils.dpToPx(10, context), 0);
            bar.setLayoutParams(params);
            bar.setMax(100);
        } else {
            final ProgressBar bar = (ProgressBar) child.findViewById(R.id.progressBar);
            TextView optionTextView = (TextView) child.findViewById(R.id.title);
            TextView percentTextView = (TextView) child.findViewById(R.id.percent);
            ImageView image = (ImageView) child.findViewById(R.id.image);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(Utils.dpToPx(10, context), 0, Utils.dpToPx(10, context), 0);
            bar.setLayoutParams(params);
            bar.setProgress(bar.getProgress());
            optionTextView.setText("");
            percentTextView.setText("");
            image.setVisibility(View.GONE);
        }
        return child;
    }

    /**
     * Colors the header check icon and vote count text for the poll's gender when isVoting is
     * true; a gender outside the three known values, or isVoting false, gives the neutral check.
     * From Jelly Bean on, the colored icons are set as the image and the neutral one as the
     * background; earlier versions use backgrounds throughout.
     */
    private void drawCheck(int pollGender, final ViewHolderPoll viewHolder, boolean isVoting) {
        /*
        We have given the minSDK level lower than the required SDK level
        Hence we need to check the current SDK level of the runtime device.
        */

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            if (pollGender == Constants.GENDER_MALE && isVoting) {
                viewHolder.check.setImageDrawable(context.getResources().getDrawable(R.drawable.check_blue));
                viewHolder.votesCount.setTextColor(context.getResources().getColor(R.color.blue));
            } else if (pollGender == Constants.GENDER_FEMALE && isVoting) {
                viewHolder.check.setImageDrawable(context.getResources().getDrawable(R.drawable.check_pink));
                viewHolder.votesCount.setTextColor(context.getResources().getColor(R.color.pink));
            } else if (pollGender == Constants.POLL_GENDER_ALL && isVoting) {
                viewHolder.check.setImageDrawable(context.getResources().getDrawable(R.drawable.check_purple));
                viewHolder.votesCount.setTextColor(context.getResources().getColor(R.color.alpha_purple));
            } else {
                viewHolder.check.setBackground(context.getResources().getDrawable(R.drawable.check));
                viewHolder.votesCount.setTextColor(context.getResources().getColor(R.color.comments_count_text));
            }
        } else {
            if (pollGender == Constants.GENDER_MALE && isVoting) {
                viewHolder.check.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.check_blue));
                viewHolder.votesCount.setTextColor(context.getResources().getColor(R.color.blue));
            } else if (pollGender == Constants.GENDER_FEMALE && isVoting) {
                viewHolder.check.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.check_pink));
                viewHolder.votesCount.setTextColor(context.getResources().getColor(R.color.pink));
            } else if (pollGender == Constants.POLL_GENDER_ALL && isVoting) {
                viewHolder.check.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.check_purple));
                viewHolder.votesCount.setTextColor(context.getResources().getColor(R.color.alpha_purple));
            } else {
                viewHolder.check.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.check));
                viewHolder.votesCount.setTextColor(context.getResources().getColor(R.color.comments_count_text));
            }
        }
    }

    /**
     * Reads the banner, the recycled flag and created_date from the model for the poll id, and
     * takes only the vote count from the totalVotes argument. Every exception is caught here, so
     * the declared JSONException and ParseException never reach callers, and a failure leaves the
     * parts already set in place.
     */
    private void setBanner(ViewHolderPoll holder, int totalVotes, String pollId) throws JSONException, ParseException {
        try {
            JSONObject pollObj = WGApplication.getInstance().getAppModel().getPollObject(pollId);
            String banner = pollObj.getString("banner");

            if (pollObj.getBoolean("recycled")) {
                holder.recycled.setVisibility(View.VISIBLE);
            } else {
                holder.recycled.setVisibility(View.GONE);
            }

            String dateText = "";
            // created_date is turned into elapsed-time text by AppUtils.getTimeSince; an absent or
            // empty date leaves no date.
            if (pollObj.has("created_date") && !pollObj.getString("created_date").equals("")) {
                dateText = AppUtils.getTimeSince(pollObj.getString("created_date"));
            }

            // A literal "null" string, as a JSON null read with getString gives, counts as no
            // banner.
            if (banner.equals("") || banner.equals("null")) {
                banner = "";
            }

            // Banner and date give "banner   date ago" with a dot image over the middle of the
            // three spaces; for banner "Campus" (6 chars), the span covers index 7. A date alone
            // shows without " ago", and no date shows an empty line even when a banner exists.
            if (dateText.length() > 0) {
                if (banner.equals("")) {
                    holder.bannerText.setText(dateText);
                } else {
                    Spannable bannerSpannable = new SpannableString(banner + "   " + dateText + " ago");
                    Drawable drawable;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        // Lollipop and later use the theme-aware overload.
                        drawable = getContext().getResources().getDrawable(R.drawable.dot_seperator, getContext().getTheme());
                    } else {
                        drawable = getContext().getResources().getDrawable(R.drawable.dot_seperator);
                    }
                    // ImageSpan draws the drawable within its bounds, so they are set to its
                    // intrinsic size first.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    ImageSpan dotSeperator = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                    bannerSpannable.setSpan(dotSeperator, banner.length() + 1, banner.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.bannerText.setText(bannerSpannable);
                }
            } else {
                holder.bannerText.setText(dateText);
            }
            holder.votesCount.setText(getTotalVotes(totalVotes));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the selected-option marker in the poll's gender color; any other gender leaves the
     * image's drawable as it was. The minimum height is 50 dp whichever branch runs.
     */
    private void drawPaw(int pollGender, ViewHolderPoll viewHolder, ImageView image) {

        /* We have given the minSDK level lower than the required SDK level
           Hence we need to check the current SDK level of the runtime device.
        */
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            if (pollGender == Constants.GENDER_MALE)
                image.setImageDrawable(context.getResources().getDrawable(R.mipmap.selected_paw_blue));
            else if (pollGender == Constants.GENDER_FEMALE)
                image.setImageDrawable(context.getResources().getDrawable(R.mipmap.selected_paw_pink));
            else if (pollGender == Constants.POLL_GENDER_ALL)
                image.setImageDrawable(context.getResources().getDrawable(R.mipmap.selected_paw_purple));
        } else {
            if (pollGender == Constants.GENDER_MALE)
                image.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.selected_paw_blue));
            else if (pollGender == Constants.GENDER_FEMALE)
                image.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.selected_paw_pink));
            else if (pollGender == Constants.POLL_GENDER_ALL)
                image.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.selected_paw_purple));
        }
        image.setMinimumHeight(Utils.dpToPx(50, context));

    }

    /**
     * Compact vote count: 0 gives an empty string, under 1000 the plain number, then thousands or
     * millions to one decimal with a trailing .0 removed. Examples: 1500 gives "1.5k", 2000 gives
     * "2k" and 2500000 gives "2.5m".
     */
    private String getTotalVotes(int totalVotes) {
        if (totalVotes == 0) {
            return "";
        } else if (totalVotes < 1000) {
            return totalVotes + "";
        } else if (totalVotes >= 1000 && totalVotes < 1000000) {
            return round(((double) totalVotes / 1000), 1) + "k";
        } else {
            return round(((double) totalVotes / 1000000), 1) + "m";
        }
    }

    /**
     * The plain tag gives the position; if it is absent or not an int, the cast throws and the
     * fallback reads the tag stored under picture_question.
     */
    @Override
    public void onClick(final View v) {
        int position1;
        try {
            position1 = (int) v.getTag();
        } catch (Exception e) {
            position1 = (int) v.getTag(R.id.picture_question);
        }
        final int position = position1;
        final String pollId = this.getItem(position);

        switch (v.getId()) {
            case R.id.share_button:
                // An indeterminate dialog stays up until the link callback cancels it, on success
                // or on error.
                final ProgressDialog dialog = ProgressDialog.show(context, "", "Creating link...", true);
                try {
                    // Share tracking needs the poll's feed id and category; a poll without a feed
                    // skips tracking but is still shared.
                    String feedId = appModel.getPollObject(pollId).getJSONObject("feed").getString("id");
                    int type = appModel.getPollObject(pollId).getJSONObject("feed").getInt("category");
                    WGCompositeTracker.getInstance().pollShare(pollId, type, feedId);
                } catch (JSONException e) {
                }
                Branch.getInstance(context);
                // Describes the shared content; the pollID metadata is attached to the generated
                // link.
                BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                        .setTitle("Anonymous Campus Opinions & Debate")
                        // The content index mode specifies whether the reference to the content should be public
                        // and shown in intenal searches
                        .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                        // Additional key-value pairs passed in when a user clicks the link
                        .addContentMetadata("pollID", pollId)
                        .addContentMetadata("$og_description", "Vote on campus polls and see how opinions differ between girls, guys, athletes, greek students at your school!");

                LinkProperties linkProperties = new LinkProperties()
                        .setChannel("Android")
                        .setFeature("sharing");

                // Share the object and/or short URL
                branchUniversalObject.generateShortUrl(context, linkProperties, new Branch.BranchLinkCreateListener() {
                    @Override
                    public void onLinkCreate(String url, BranchError error) {
                        dialog.cancel();
                        if (error == null) {
                            Intent share = new Intent(android.content.Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_SUBJECT, "subject: Check out this Elraria poll!");


                            try {
                                String question = appModel.getPollObject(pollId).getString("question");
                                // If the question is missing, the share text is left out but the
                                // chooser still opens.
                                share.putExtra(Intent.EXTRA_TEXT, "Elraria poll: " + question + ".\n" + url);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            context.startActivity(Intent.createChooser(share, "Share poll!"));
                        } else {
                            Log.i("MyApp", error.getMessage());
                        }
                    }
                });
                break;

            case R.id.top_comment:
                // Opens the comment screen with the poll id and JSON. "type" is put twice, so the
                // adapter's list type replaces the feed id; a poll without a feed still opens,
                // because the later extras sit outside the try.
                Intent i = new Intent(context, WGCommentActivity.class);
                try {
                    i.putExtra("pollId", pollId);
                    i.putExtra("json", appModel.getPollObject(pollId).toString());
                    i.putExtra("type", appModel.getPollObject(pollId).getJSONObject("feed").getInt("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                i.putExtra("position", position);
                i.putExtra("type", this.type);
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(i);
                break;

            case R.id.comments_button:
                // Same target as the top comment, but here position, type and the reorder flag sit
                // inside the try, so a poll without a feed name opens the screen with only pollId
                // and json.
                Intent in = new Intent(context, WGCommentActivity.class);
                try {
                    in.putExtra("pollId", pollId);
                    in.putExtra("json", appModel.getPollObject(pollId).toString());
                    in.putExtra("type", appModel.getPollObject(pollId).getJSONObject("feed").getString("name"));
                    in.putExtra("position", position);
                    in.putExtra("type", this.type);
                    in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                context.startActivity(in);
                break;

            // The poll leaves the list only after the server confirms, found again by its id, as
            // an earlier removal may have moved it. Errors are ignored and the row stays.
            case R.id.remove:
                JSONObject obj = new JSONObject();

                JsonObjectRequest postRequest
                        = new WGJsonObjectRequest(WGPollAdapter.this.context, Request.Method.POST, "polls/" + pollId + "/remove/", obj,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (singlePollListFragment != null) {
                                    // getPosition finds the first matching id in the current list,
                                    // or -1 if it is gone, instead of using the position captured
                                    // at bind time.
                                    singlePollListFragment.removePollFromList(getPosition(pollId));
                                }
                                // Redraws the list whether or not a fragment handled the removal.
                                notifyDataSetChanged();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });
                WGApplication.getInstance().trackRequest(postRequest);
                break;

            case R.id.picture_question:
            {
                // Each tap animates from the current scale to 2x over 300 ms, so later taps leave
                // the picture at 2x.
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, View.SCALE_X, 2);
                Animator scaleY = ObjectAnimator.ofFloat(v, View.SCALE_Y, 2);
                AnimatorSet animSet = new AnimatorSet();
                animSet.setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator());
                animSet.playTogether(scaleX, scaleY);
                animSet.start();
            }
            break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * Sums the counts, skipping entries getInt rejects; a null array throws on length and yields
     * 0. Example: [3,2,5] gives 10.
     */
    private int getTotalVotes(JSONArray optionCounts) {
        Log.i(TAG, "optionCounts=" + optionCounts);
        int totalVotes = 0;
        try {
            for (int j = 0; j < optionCounts.length(); j++) {
                try {
                    totalVotes += optionCounts.getInt(j);
                } catch (JSONException e) {

                    e.printStackTrace();

                }
            }
        } catch (NullPointerException e) {
            totalVotes = 0;
        }
        return totalVotes;
    }

    /**
     * Creates the book typeface for counts, banner and top comment, lets FontUtil style each
     * answer row, then applies the medium typeface to the question; both fonts are loaded from
     * assets again on every getView.
     */
    private void setFonts(ViewHolderPoll holder) {
        Typeface tf
                = Typeface.createFromAsset(context.getAssets(),
                "Gotham-Book.otf");
        holder.votesCount.setTypeface(tf);
        holder.bannerText.setTypeface(tf);
        holder.topComment.setTypeface(tf);
        holder.favoritesCount.setTypeface(tf);
        holder.recyclesCount.setTypeface(tf);
        holder.commentsCount.setTypeface(tf);

        for (View v : holder.views) {
            FontUtil.setTypeFace(context, (ViewGroup) v);
        }

        tf
                = Typeface.createFromAsset(context.getAssets(),
                "Gotham-Medium.otf");
        holder.question.setTypeface(tf);

    }

    /**
     * ArrayAdapter.remove drops the first equal id and, by default, notifies the list; the
     * positions after it shift down by one.
     */
    public void removeItem(int position) {
        this.remove(this.getItem(position));
    }

    /**
     * Rounds to precision decimals by scaling by 10^precision, rounding and dividing back; a
     * result ending in ".0" loses that suffix. Example: 1.25 with precision 1 gives 12.5, rounded
     * to 13, so "1.3"; 3.0 gives "3".
     */
    private static String round(double value, int precision) {
        int scale = (int) Math.pow(10, precision);
        String roundedNumber = "" + (double) Math.round(scale * value) / scale;
        if (roundedNumber != null && roundedNumber.endsWith(".0")) {
            roundedNumber = roundedNumber.substring(0, roundedNumber.length() - 2);
        }
        return roundedNumber;
    }


    /**
     * Redraws the card's answer rows for one step of the filter cycle. A filterSelected of 0 or
     * more overwrites the pointer, and -1 keeps it; the pointer names the filter drawn now and
     * moves afterwards by gesture. With filters [A,B], taps from 0 draw A, then B, then the
     * overall results, resetting the pointer to 0. A swipe right at 0 draws A and sets the pointer
     * to 2, so the next step shows the overall results.
     */
    private void showfilteredResponse(final int position, final ViewHolderPoll viewHolder, int filterSelected, final int userResponse, Gesture gesture) {
        if (filterSelected >= 0)
            viewHolder.filterPointer = filterSelected;

        String pollId = this.getItem(position);

        JSONArray option_ordering = null;
        try {
            option_ordering = appModel.getPollObject(pollId).getJSONArray("option_ordering");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A missing filters array throws and stays null, which the next check treats like an empty
        // one: the rows are left unchanged.
        JSONArray filters = null;
        try {
            filters = appModel.getPollObject(pollId).getJSONArray("filters");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A local starting at 0; in the filter branch it is read again from the poll before rows
        // are built.
        int pollGender = 0;
        if (filters == null || filters.length() == 0) {
            if (this.type != Constants.TYPE_FEATURED_AREA && (pollGender != Constants.POLL_GENDER_ALL && pollGender != SessionManager.getGender())) {
                if (filters != null && filters.length() != 0) {
                    String message = "This poll is for the other gender!";
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            try {
                final LinearLayout answersContainer = viewHolder.answeresContainer;

                viewHolder.views.clear();
                recycleAnswerChildrens(answersContainer);

                JSONArray options = appModel.getPollObject(pollId).getJSONArray("options");
                // A pointer equal to the filter count means the overall results, after which the
                // cycle restarts at the first filter.
                if (viewHolder.filterPointer == filters.length()) {
                    showUserResponse(position, viewHolder);
                    viewHolder.filterPointer = 0;
                } else {
                    JSONObject filterResponse = filters.getJSONObject(viewHolder.filterPointer);
                    JSONArray optionCounts = filterResponse.getJSONArray("option_counts");
                    // Filters carry their own total rather than a sum of their counts, and the
                    // percentages use it.
                    int totalVotes = filterResponse.getInt("total");
                    final String question = appModel.getPollObject(pollId).getString("question");
                    String label = filterResponse.getString("label_short");
                    Spannable questionSpan = new SpannableString(question);
                    pollGender = appModel.getPollObject(pollId).getInt("gender");
                    // A color string containing "null" falls back to a fixed color, which then
                    // colors the label and the bars.
                    String colorString = filterResponse.getString("color");
                    if (colorString.equals(null) || colorString.contains("null")) {
                        colorString = "#e0b8f3";
                    }
                    // ORs 0xCC into the alpha byte; a six-digit color parses fully opaque, so it
                    // stays opaque.
                    int color = Color.parseColor(colorString) | 0xCC000000;
                    final ColorDrawable colorDrawable = new ColorDrawable(color);
                    // The label span ends before the colon, unlike the gender prefix in getView.
                    Spannable questionspan = new SpannableString(label + ": " + question);
                    questionspan.setSpan(new ForegroundColorSpan(color), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    questionspan.setSpan(new StyleSpan(Typeface.BOLD), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    viewHolder.question.setText(questionspan);

                    final Map<ProgressBar, Integer> goals = new HashMap<>();
                    for (int i = 0; i < optionCounts.length(); i++) {
                        // Rows come from the same gender pool as the overall results, inflated
                        // against the container.
                        final View child = getAnswerChildView(answersContainer, pollGender);
                        final ProgressBar bar = (ProgressBar) child.findViewById(R.id.progressBar);
                        final TextView optionTextView = (TextView) child.findViewById(R.id.title);
                        final TextView percentTextView = (TextView) child.findViewById(R.id.percent);
                        final ImageView image = (ImageView) child.findViewById(R.id.image);
                        int option = option_ordering == null ? i : (int) option_ordering.get(i);
                        int optionVotes = optionCounts.getInt(option);
                        final int newProgress = getAnswerProgressBarProgress(optionVotes, totalVotes);
                        optionTextView.setText(options.getString(option));
                        percentTextView.setText("");
                        bar.setProgress(newProgress);

                        // ProgressBar draws the android.R.id.progress layer at a level set by its
                        // progress. The ScaleDrawable, with width scale 1.0 and height scale -1,
                        // grows only horizontally from the left, so at 40% it colors 40% of the
                        // bar in the filter color over a plain background.
                        Drawable bckgrndDr = new ColorDrawable(context.getResources()
                                .getColor(R.color.background_color));
                        Drawable secProgressDr = new ColorDrawable(context.getResources().
                                getColor(R.color.background_color));

                        Drawable progressDr = new ScaleDrawable(new ColorDrawable(color),
                                Gravity.LEFT, 1.0f, -1);
                        Drawable[] pd
                                = new Drawable[3];
                        pd[0] = bckgrndDr;
                        pd[1] = secProgressDr;
                        pd[2] = progressDr;

                        LayerDrawable resultDr = new LayerDrawable(pd);
                        resultDr.setId(0, android.R.id.background);
                        resultDr.setId(1, android.R.id.secondaryProgress);
                        resultDr.setId(2, android.R.id.progress);
                        bar.setProgressDrawable(resultDr);
                        percentTextView.setText(newProgress + "%");

                        // The paw marks the user's stored response only for polls open to everyone
                        // or to the user's gender; otherwise chosenOption stays -1 and no row
                        // matches. A poll without a response throws and also leaves -1.
                        int chosenOption = -1;
                        if (pollGender == Constants.POLL_GENDER_ALL || pollGender == SessionManager.getGender()) {

                            try {
                                chosenOption = appModel.getPollObject(pollId).getJSONObject("response").getInt("response");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Compared with the option index, which is what the vote handler finally
                        // stores, not with the row index.
                        if (chosenOption == option) {
                            image.setVisibility(View.VISIBLE);
                            drawPaw(pollGender, viewHolder, image);
                        } else {
                            image.setVisibility(View.GONE);
                        }

                        // A pooled row may still carry another row's listener, so taps get this
                        // poll's filter cycle, as on the overall results.
                        child.setTag(position);
                        child.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showfilteredResponse((int) v.getTag(), viewHolder, -1, R.id.item_clicked_position, Gesture.TAP);
                            }
                        });

                        goals.put(bar, newProgress);
                        viewHolder.views.add(child);
                        answersContainer.addView(child);
                    }

                    // Replays the bars from 0 to their goals in 70 ms on each filter step.
                    final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int currentProgress = (Integer) animation.getAnimatedValue();
                            for (Map.Entry<ProgressBar, Integer> entry : goals.entrySet()) {
                                entry.getKey().setProgress(entry.getValue() * currentProgress / 100);
                            }
                        }
                    });
                    valueAnimator.setDuration(70);
                    valueAnimator.setInterpolator(new DecelerateInterpolator());
                    valueAnimator.start();

                    // The pointer moves only after a filter is drawn, so it names the next filter
                    // to show.
                    if ((gesture == Gesture.TAP || gesture == Gesture.SWIPE_LEFT)) {
                        viewHolder.filterPointer += 1;
                    } else {
                        // Back from the first filter comes the overall results.
                        viewHolder.filterPointer = viewHolder.filterPointer > 0 ? viewHolder.filterPointer - 1 : filters.length();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Draws the overall results from the model: the question without a gender prefix, each row's
     * rounded percentage, the paw on the chosen option and a bar in the gender color. Rows tap
     * into the filter cycle without changing the pointer. A missing options, gender, question or
     * option_counts field throws to the caller after the old rows are already cleared.
     */
    private void showUserResponse(final int position, final ViewHolderPoll viewHolder) throws JSONException {
        viewHolder.views.clear();
        final LinearLayout answersContainer = viewHolder.answeresContainer;
        recycleAnswerChildrens(answersContainer);
        String pollId = this.getItem(position);
        JSONArray options = appModel.getPollObject(pollId).getJSONArray("options");
        int pollGender = appModel.getPollObject(pollId).getInt("gender");
        String question = appModel.getPollObject(pollId).getString("question");
        JSONArray optionCounts = appModel.getPollObject(pollId).getJSONArray("option_counts");
        final int totalVotes = getTotalVotes(optionCounts);

        viewHolder.question.setText(question);
        for (int i = 0; i < options.length(); i++) {
            final View child = getAnswerChildView(answersContainer, pollGender);
            child.setTag(R.id.item_clicked_position, i);
            child.setTag(position);
            final ProgressBar bar = (ProgressBar) child.findViewById(R.id.progressBar);
            final TextView optionTextView = (TextView) child.findViewById(R.id.title);
            TextView percentTextView = (TextView) child.findViewById(R.id.percent);
            ImageView image = (ImageView) child.findViewById(R.id.image);
            // Pooled rows keep their last progress, so the bar is zeroed before the new value is
            // set.
            bar.setProgress(0);

            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showfilteredResponse((int) v.getTag(), viewHolder, -1, R.id.item_clicked_position, Gesture.TAP);
                }
            });

            JSONArray option_ordering = null;
            try {
                option_ordering = appModel.getPollObject(pollId).getJSONArray("option_ordering");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Row i shows option option_ordering[i], with the ordering read again for every row.
            int option = option_ordering == null ? i : (Integer) option_ordering.get(i);
            try {
                optionTextView.setText(options.getString(option));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            percentTextView.setText("");

            // Same rule as the filter view: a paw shows only when the poll is open to everyone or
            // to the user's gender and a response exists.
            int chosenOption = -1;
            if (pollGender == Constants.POLL_GENDER_ALL || pollGender == SessionManager.getGender()) {
                try {
                    chosenOption = appModel.getPollObject(pollId).getJSONObject("response").getInt("response");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (chosenOption == option) {
                image.setVisibility(View.VISIBLE);
                drawPaw(pollGender, viewHolder, image);
            } else {
                image.setVisibility(View.GONE);
            }

            try {
                int optionVotes = optionCounts.getInt(option);
                int newProgress = getAnswerProgressBarProgress(optionVotes, totalVotes);
                bar.setProgress(newProgress);

                int color;
                // Holds a color resource id, resolved below; any gender other than the two known
                // ones gives the default purple.
                if (pollGender == Constants.GENDER_MALE) {
                    color = R.color.blue;
                } else if (pollGender == Constants.GENDER_FEMALE) {
                    color = R.color.pink;
                } else {
                    color = R.color.poll_response_default_purple;
                }

                Drawable bckgrndDr = new ColorDrawable(context.getResources()
                        .getColor(R.color.poll_response_background));
                Drawable secProgressDr = new ColorDrawable(context.getResources().
                        getColor(R.color.poll_response_background));

                // The same layered bar as the filter view, built on the response background and
                // the gender color.
                Drawable progressDr = new ScaleDrawable(new ColorDrawable(context.getResources().getColor(color)),
                        Gravity.LEFT,
                        1.0f, -1);

                Drawable[] pd
                        = new Drawable[3];
                pd[0] = bckgrndDr;
                pd[1] = secProgressDr;
                pd[2] = progressDr;

                LayerDrawable resultDr = new LayerDrawable(pd);
                resultDr.setId(0, android.R.id.background);
                resultDr.setId(1, android.R.id.progress);
                resultDr.setId(2, android.R.id.progress);
                bar.setProgressDrawable(resultDr);


                percentTextView.setText(newProgress + "%");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            viewHolder.views.add(child);
            answersContainer.addView(child);
        }
    }

    /**
     * Per-card view references plus filter cycle state. A new holder is created for each getView
     * and captured by that card's listeners, so the state lasts as long as those views.
     */
    static class ViewHolderPoll {
        public TextView votesCount;
        public TextView question;
        public ImageView pictureQuestion;
        public TextView bannerText;
        public TextView moderationBanner;
        public TextView topComment;
        public TextView commentsCount;
        public SquareButton star;
        public SquareButton recycled;
        public ImageView check;
        public ImageView commentsIcon;
        /**
         * Answer rows in display order, cleared and refilled whenever the answer section is
         * rebuilt.
         */
        public ArrayList<View> views;
        public RelativeLayout relativeLayout;
        public LinearLayout answeresContainer;
        public TextView favoritesCount;
        public ToggleButton favoriteButton;
        public ToggleButton recycleButton;
        public TextView recyclesCount;
        public ImageView shareButton;
        public LinearLayout recycleLayout;
        public ImageView remove;
        public LinearLayout filterIndicatorContainer;
        public List<View> filterIndicatorArray = new ArrayList<>();
        /**
         * Filter objects by index, filled in getView together with the indicator icons.
         */
        public Map<Integer, JSONObject> filterValues = new HashMap<>();
        /**
         * Index of the next filter showfilteredResponse draws, from 0 up to the filter count,
         * where the count itself means the overall results.
         */
        public volatile int filterPointer = 0;

    }

    /**
     * Builds one indicator image with margins in raw pixels; the second gravity assignment
     * replaces the first, so the icon sits at the bottom.
     */
    private ImageView getFilterIndicatorIcon() {
        ImageView filterIndicatorIcon = new ImageView(context);

        LinearLayout.LayoutParams my_params
                = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        my_params.setMargins(8, 5, 8, 0);
        my_params.gravity = Gravity.CENTER_HORIZONTAL;
        my_params.gravity = Gravity.BOTTOM;

        filterIndicatorIcon.setBackgroundResource(R.drawable.filter_indicator);
        filterIndicatorIcon.setLayoutParams(my_params);
        filterIndicatorIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        filterIndicatorIcon.setAdjustViewBounds(true);
        return filterIndicatorIcon;
    }

    public interface PollResponseCallback {
        public void listener(int position);
    }

    PollResponseCallback callbackParent;
}
