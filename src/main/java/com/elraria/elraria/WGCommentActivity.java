/*
 * Shows the comments of one poll and lets the user post a new one. It also offers either deleting
 * the poll, when the poll JSON passed in marks it deletable, or reporting it. The poll id and poll
 * JSON arrive as intent extras, and the poll's feed id and name are looked up in the shared
 * AppModel and sent with analytics events. Comments are fetched from the server into a fresh
 * adapter on open and on pull-to-refresh. A posted comment is appended to the current adapter, and
 * changeTopComment then rewrites the cached poll's comment count and top comment.
 */
package com.elraria.elraria;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elraria.adapters.WGCommentAdapter;
import com.elraria.helpers.RestClientArray;
import com.elraria.helpers.Utils;
import com.elraria.helpers.WGCompositeTracker;
import com.elraria.helpers.WGJsonObjectRequest;
import com.elraria.models.AppModel;
import com.elraria.models.WGComment;
import com.elraria.models.WGUser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WGCommentActivity extends AppActivityBase {

    /**
     * Holds this activity for the anonymous callbacks below, which use it for toasts and requests.
     */
    private Context context;
    private static final String TAG = "WGComment";
    /**
     * Static so the static changeTopComment can read it; it holds the id from the most recently
     * created instance's intent.
     */
    private static String pollId;
    private RecyclerView recList;
    private WGCommentAdapter adapter;
    private EditText mCommentText;
    private Button mPostCommentButton;
    private SwipeRefreshLayout swipeContainer;
    private AppModel appModel;
    private WGCompositeTracker tracker;
    /**
     * Feed name and feed id of the poll, read again from the AppModel just before each analytics
     * event; feedId is also handed to every adapter built here.
     */
    String feedId; int type;

    public WGCommentActivity()
    {
        context = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        tracker = WGCompositeTracker.getInstance();
        setContentView(R.layout.activity_wgcomment);
        changeColor(getResources().getColor(R.color.purple));
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Replaces the standard action-bar title with a custom view whose title text gets the
        // Gotham-Medium typeface.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        LayoutInflater mInflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mCustomView = mInflater.inflate(R.layout.
                actionbar_wgmainactivity, null);
        Typeface tf = Typeface.createFromAsset(getAssets(), "Gotham-Medium.otf");
        ((TextView)mCustomView.findViewById(R.id.title)).setTypeface(tf);
        ((TextView)mCustomView.findViewById(R.id.title)).setText(R.string.title_activity_wgcomment);
        getSupportActionBar().setCustomView(mCustomView);

        // This action-bar button acts as delete or report depending on the poll's deletable flag.
        ImageButton flag = (ImageButton) findViewById(R.id.action_new_poll);
        try
        {
            // A malformed "json" extra, or one without "deletable", ends in the catch and leaves
            // the icon declared in the layout.
            JSONObject mJSONPoll =
                    new JSONObject(getIntent().getStringExtra("json"));
            if (mJSONPoll.getBoolean("deletable"))
            {
                flag.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_trash));
            } else
            {
                flag.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_flag));
            }
        }
        catch (JSONException e)
        {
            Log.e(TAG, "", e);
        }


        pollId = getIntent().getStringExtra("pollId");
        appModel = WGApplication.getInstance().getAppModel();
        try
        {
            // If the poll object lacks a feed name, feedId stays null and the visit below is
            // logged with null.
            feedId = appModel.getPollObject(pollId).getJSONObject("feed").
                    getString("name");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        tracker.logCommentVisit(feedId);
        flag.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The poll JSON is parsed again on each tap, so the dialog shown always follows
                // the "deletable" flag passed in the intent.
                try
                {
                    JSONObject mJSONPoll =
                            new JSONObject(getIntent().getStringExtra("json"));

                    if (mJSONPoll.getBoolean("deletable"))
                    {

                        // Confirmation dialog; nothing is sent unless the user taps Ok.
                        new MaterialDialog.Builder(WGCommentActivity.this)
                                .title("Delete poll?")
                                .content(
                                        "Are you sure you want to delete this Poll?")
                                .cancelable(true)
                                .negativeText("Cancel")
                                .positiveText("Ok")
                                .callback(new MaterialDialog.ButtonCallback()
                                {
                                    @Override
                                    public void onPositive(MaterialDialog dialog)
                                    {
                                        super.onPositive(dialog);

                                        JsonObjectRequest postRequest =
                                                new WGJsonObjectRequest(context, Request.Method.POST, "polls/" + pollId + "/delete/", null,
                                                        new Response.Listener<JSONObject>()
                                                        {
                                                            @Override
                                                            public void onResponse(
                                                                    JSONObject response)
                                                            {
                                                                appModel.notifyCommentRemoved(pollId);
                                                                Toast.makeText(context, "Poll has been deleted.", Toast.LENGTH_LONG).show();
                                                                // The feed id and name are read before
                                                                // deletePollObject below removes the poll from the
                                                                // model, so the analytics call can still find them.
                                                                try
                                                                {
                                                                    type = appModel.getPollObject(pollId).getJSONObject("feed").
                                                                            getInt("id");
                                                                    feedId = appModel.getPollObject(pollId).getJSONObject("feed").
                                                                            getString("name");
                                                                    tracker.logDeletePollSelect(pollId, type, feedId);
                                                                } catch (JSONException e)
                                                                {
                                                                    e.printStackTrace();
                                                                }
                                                                WGApplication.getInstance().getAppModel().deletePollObject(pollId);
                                                                // Closes the comments screen, since its poll no
                                                                // longer exists.
                                                                finish();
                                                            }
                                                        },
                                                        new Response.ErrorListener()
                                                        {
                                                            // On failure the dialog is already closed; a toast
                                                            // says so and the activity stays open.
                                                            @Override
                                                            public void onErrorResponse(
                                                                    VolleyError error)
                                                            {
                                                                Toast.makeText(context, "Poll could not be deleted. Please try again.", Toast.LENGTH_LONG).show();
                                                            }
                                                        });

                                        // The dialog is closed right after the request is handed
                                        // off, before any reply arrives.
                                        WGApplication.getInstance().trackRequest(postRequest);
                                        dialog.cancel();
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog dialog)
                                    {
                                        super.onNegative(dialog);
                                    }
                                }).show();

                    } else
                    {
                        // The index of the chosen reason is sent as report_type, so the order of
                        // this array defines the codes. For example, "Post is spam" is sent as 2
                        // and "Other" as 3.
                        final String[] items = new String[] {"Post targets someone",
                                "Post is offensive", "Post is spam", "Other"};

                        new MaterialDialog.Builder(WGCommentActivity.this)
                                .items(items).title("Report poll").titleColorRes(
                                R.color.purple).content(
                                "Give us a bit more info and we'll resolve the " +
                                        "issue as soon as possible.").cancelable(true).typeface(Typeface.createFromAsset(
                                WGCommentActivity.this.getAssets(), "Gotham-Book.otf"),
                                Typeface.createFromAsset(WGCommentActivity.this.getAssets(), "Gotham-Book.otf"))
                                .negativeText("Cancel").negativeColorRes(
                                R.color.purple).itemsCallback(
                                new MaterialDialog.ListCallback()
                                {
                                    @Override
                                    public void onSelection(final MaterialDialog dialog, View view, final int which, CharSequence text)
                                    {
                                        JSONObject params = new JSONObject();
                                        try
                                        {
                                            params.put("poll", pollId);
                                            params.put("report_type", which);
                                        } catch (JSONException e)
                                        {
                                            Log.e(TAG, "", e);
                                        }

                                        JsonObjectRequest postRequest =
                                                new WGJsonObjectRequest(context, Request.Method.POST, "polls/" + pollId + "/report/", params,
                                                        new Response.Listener<JSONObject>()
                                                        {
                                                            @Override
                                                            public void onResponse(
                                                                    JSONObject response)
                                                            {
                                                                Toast.makeText(context, "Thanks, we'll review this post soon!", Toast.LENGTH_LONG).show();

                                                                try
                                                                {
                                                                    // items[which] turns the numeric report type back
                                                                    // into its label for analytics.
                                                                    String reportOption = items[which];
                                                                    type = appModel.getPollObject(pollId).getJSONObject("feed").getInt("id");
                                                                    tracker.logReportPollOption(pollId, type, reportOption);
                                                                } catch (JSONException e)
                                                                {
                                                                    e.printStackTrace();
                                                                }

                                                            }
                                                        },
                                                        new Response.ErrorListener()
                                                        {
                                                            @Override
                                                            public void onErrorResponse(
                                                                    VolleyError error)
                                                            {
                                                                // A failed report gives no feedback; the dialog is
                                                                // already closed by then.
                                                                return;
                                                            }
                                                        });

                                        WGApplication.getInstance().trackRequest(
                                                postRequest);
                                        dialog.cancel();
                                    }
                                }).show();

                    }
                } catch (JSONException e)
                {
                    Log.e(TAG, "", e);
                }

                // Runs on every tap of the button, on both the delete and the report path, right
                // after a dialog is shown and before the user picks anything.
                try
                {
                    type = appModel.getPollObject(pollId).getJSONObject("feed").
                            getInt("id");
                    feedId = appModel.getPollObject(pollId).getJSONObject("feed").
                            getString("name");
                    tracker.logReportPollSelect(pollId, type, feedId);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });

        // The spinner appears only for a user pull; the first load in onCreate does not start it,
        // and both getComments callbacks stop it.
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener()
                {
                    @Override
                    public void onRefresh()
                    {

                        // Detaching the adapter empties the list while the reload runs.
                        // getComments attaches a new adapter on success or reattaches the old one
                        // on failure.
                        if (recList != null)
                        {
                            recList.setAdapter(null);
                        }
                        getComments();
                    }
                });

        recList = (RecyclerView) findViewById(R.id.cardList);
        // Tells RecyclerView its own size does not depend on the adapter's contents, so item
        // changes don't force a full relayout.
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        // An empty list until the comments arrive, so a comment posted before then (or after a
        // failed load) has a list to join.
        adapter = new WGCommentAdapter(this, new ArrayList<WGComment>(), getIntent().getIntExtra("type", 0), getApplicationContext(), feedId);
        recList.setAdapter(adapter);
        getComments();
        mCommentText = (EditText) findViewById(R.id.comment_text);


        mPostCommentButton = (Button) findViewById(R.id.post_comment);

        mPostCommentButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only an empty field is refused; text made only of spaces is still sent.
                if (mCommentText.getText().length() == 0)
                {
                    Toast.makeText(getApplicationContext(),
                            "Comment can't be blank!",
                            Toast.LENGTH_SHORT).show();
                } else
                {
                    // Disabled until postRequest's success or error callback re-enables it, which
                    // keeps a double tap from posting twice.
                    mPostCommentButton.setEnabled(false);
                    JSONObject obj = new JSONObject();
                    try
                    {
                        obj.put("poll", pollId);
                        obj.put("text", mCommentText.getText().toString());
                    } catch (JSONException e)
                    {
                        //ignore
                    }
                    postRequest(obj, mCommentText,
                            mPostCommentButton);
                    // Logged as soon as the request is sent, before the server answers, so failed
                    // posts are counted too.
                    try
                    {
                        type = appModel.getPollObject(pollId).getJSONObject("feed").
                                getInt("id");
                        feedId = appModel.getPollObject(pollId).getJSONObject("feed").
                                getString("name");
                        tracker.logCommentPost(pollId, type, feedId);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });

        setFonts();
    }

    /**
     * Fetches every comment of the poll. On success it builds a new adapter from the parsed list
     * and replaces whatever adapter is attached; on either outcome it stops the refresh spinner.
     */
    private void getComments()
    {
        JsonArrayRequest getRequest = new RestClientArray("polls/" + pollId +
                "/comments/", new Response.Listener<JSONArray>()
        {
            @Override
            public void onResponse(JSONArray response)
            {
                ArrayList<WGComment> arrayList = new ArrayList<>();
                for (int i = 0; i < response.length(); i++)
                {
                    try
                    {
                        // A single unparseable entry is logged and skipped; the remaining comments
                        // still show.
                        arrayList.add(WGComment.from(response.getJSONObject(i)));
                    } catch (JSONException e)
                    {
                        Log.e(TAG, "", e);

                    }
                }
                swipeContainer.setRefreshing(false);
                // A new adapter rather than an update, so comments appended locally since the last
                // load are replaced by the server's list.
                adapter = new WGCommentAdapter(WGCommentActivity.this,
                        arrayList,
                        getIntent().getIntExtra("type", 0),
                        getApplicationContext(), feedId);
                recList.setAdapter(adapter);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.e(TAG, "response=" +
                        Utils.dumpNetworkResponse(error.networkResponse), error);
                // A refresh detached the list; the comments shown before come back.
                swipeContainer.setRefreshing(false);
                recList.setAdapter(adapter);
            }
        });
        WGApplication.getInstance().trackRequest(getRequest);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Analytics
        Tracker t = ((WGApplication) getApplication()).getTracker(
                WGApplication.TrackerName.APP_TRACKER);
        t.setScreenName("CommentActivity");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        // Analytics - Comments tapped on feed type
        int pollType = getIntent().getIntExtra("type", 0);
        tracker.logCommentsOpenOnFeedType(pollType);
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Sends the comment. On success it appends the server's copy to the current adapter and
     * refreshes the cached poll summary; on failure only the button is re-enabled.
     */
    private void postRequest(JSONObject obj, final EditText commentText,
                             final Button mPostCommentButton)
    {

        JsonObjectRequest postRequest =
                new WGJsonObjectRequest(WGCommentActivity.this, Request.Method.POST, "polls/" + pollId + "/comments/new/", obj,
                        new Response.Listener<JSONObject>()
                        {
                            @Override
                            public void onResponse(JSONObject response)
                            {
                                // The model is told about the new comment before the response is
                                // checked, so a null body still counts as added.
                                appModel.notifyCommentAdded(pollId);
                                // Re-enabled whether or not the body is usable, so another comment
                                // can be posted.
                                mPostCommentButton.setEnabled(true);
                                if (response != null)
                                {
                                    WGComment comment =
                                            WGComment.from(response);


                                    // When the server's copy has no author, one is built from the
                                    // local session (school, gender, karma) so the row can show
                                    // author details. Karma is left unset if the user object is
                                    // missing or has no karma.
                                    if (comment.user == null)
                                    {
                                        comment.user = new WGUser();
                                        comment.user.universityShort =
                                                SessionManager.getUniversityName();
                                        comment.user.gender =
                                                SessionManager.getGender();
                                        try
                                        {
                                            JSONObject userObject =
                                                    WGApplication.getInstance().getAppModel().getUserObject();
                                            if (userObject != null) {
                                                comment.user.karma =
                                                        userObject.getDouble("karma");
                                            }
                                        } catch (JSONException e)
                                        {
                                            Log.e(TAG, "", e);
                                        }
                                    }
                                    // The text is cleared and the keyboard hidden only after the
                                    // server accepts the comment, so a failed post keeps what the
                                    // user typed.
                                    adapter.addItem(comment);
                                    commentText.setText("");
                                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(
                                            commentText.getWindowToken(), 0);
                                    changeTopComment();
                                }

                            }
                        },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                Log.e(TAG, "recycle=>" +
                                        Utils.dumpNetworkResponse(
                                                error.networkResponse), error);
                                mPostCommentButton.setEnabled(true);
                            }
                        });

        WGApplication.getInstance().trackRequest(postRequest);
    }

    /**
     * Called at the end of onCreate, after both views have been looked up, since it dereferences
     * them.
     */
    private void setFonts() {
        Typeface tf = Typeface.createFromAsset(getAssets(), "Gotham-Book.otf");
        mCommentText.setTypeface(tf);
        mPostCommentButton.setTypeface(tf);
    }

    /**
     * Rewrites the cached poll for pollId from the list WGCommentAdapter.getData() returns.
     * comment_count becomes the list size, and top_comment becomes the comment with the highest
     * count. An empty list puts null, which removes top_comment from the JSON. If the poll is not
     * in the model, nothing changes.
     */
    public static void changeTopComment() {

        try
        {
            ArrayList<WGComment> arrayList = WGCommentAdapter.getData();
            JSONObject pollJSON =
                    WGApplication.getInstance().getAppModel().getPollObject(pollId);
            if (pollJSON !=
                    null) {
                pollJSON.put("comment_count", arrayList.size());
                if (arrayList.size() == 0) {
                    pollJSON.put("top_comment", null);
                } else {
                    // Starting at -1 lets a comment with zero votes win, and the strict comparison
                    // keeps the first of equal counts: counts 3, 5, 5 pick the second comment. If
                    // every count is -1 or lower, none is chosen and top_comment keeps its old
                    // value.
                    int maxVotes = -1;
                    WGComment newTopComment = null;
                    for (WGComment comment : arrayList) {
                        int newCount = comment.count;
                        if (maxVotes < newCount) {
                            maxVotes = newCount;
                            newTopComment = comment;
                        }
                    }
                    if (newTopComment != null) {
                        JSONObject topComment = newTopComment.toJson();
                        // Cards show the top comment's author by user.handle (WGPollAdapter),
                        // which a comment's user lacks; its school stands for it.
                        if (newTopComment.user != null) {
                            // getJSONObject throws if toJson produced no user object. The catch
                            // below then leaves top_comment unchanged, while comment_count has
                            // already been updated.
                            topComment.getJSONObject("user").put("handle", newTopComment.user.universityShort);
                        }
                        pollJSON.put("top_comment", topComment);
                    }


                }
            }
        } catch (JSONException e)
        {
            Log.e(TAG, "", e);
        }


    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Clears the refresh spinner whenever the activity comes back to the foreground.
        swipeContainer.setRefreshing(false);
    }
}
