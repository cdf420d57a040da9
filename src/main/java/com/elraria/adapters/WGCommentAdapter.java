/*
 * Shows comments in a RecyclerView with rank, text, age and a vote count. The user can vote,
 * delete their own comment or report someone else's, and each action is a POST request handed to
 * WGApplication. The comment list and a Context sit in static fields that the constructor sets,
 * and holders and getData read them. A vote shows before the server answers. runningVotes holds
 * each comment id whose vote is in flight, and binding reads it to show the count moved by one and
 * lock the buttons. voteOnComment's reply or error then removes the entry and redraws.
 */
package com.elraria.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elraria.helpers.AppUtils;
import com.elraria.helpers.JsonUtils;
import com.elraria.helpers.WGCompositeTracker;
import com.elraria.helpers.WGJsonObjectRequest;
import com.elraria.models.WGComment;
import com.elraria.models.WGUser;
import com.elraria.elraria.Constants;
import com.elraria.elraria.R;
import com.elraria.elraria.WGApplication;
import com.elraria.elraria.WGCommentActivity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WGCommentAdapter extends RecyclerView.Adapter<WGCommentAdapter.CommentHolder> {

    private static final String TAG = "WGComment";
    private final Activity activity;
    /**
     * Screen kind. Type 1 adds the university to ranks, Constants.TYPE_FEATURED_AREA turns voting
     * off, and every tracker call receives it.
     */
    private int type;
    /**
     * Only passed to the tracker when a vote is logged.
     */
    private String feedId;
    private WGCompositeTracker tracker;
    /**
     * Static, so every instance and getData share the list set by the most recently constructed
     * adapter. Delete and addItem change it in place.
     */
    private static ArrayList<WGComment> sData;
    /**
     * Static because CommentHolder is a static class and reads it in setFonts. The constructor
     * must set it before any holder is created.
     */
    private static Context sContext;
    /**
     * Maps a comment id to the vote (VOTE_UP or VOTE_DOWN) that was sent but not yet answered. An
     * entry lives from the tap until voteOnComment's success or error.
     */
    private Map<String, Integer> runningVotes;

    /**
     * Returns the shared list itself, so a caller's changes show in the adapter after its next
     * notify.
     */
    public static ArrayList<WGComment> getData() {
        return sData;
    }

    @Override
    public int getItemCount(){
        return sData.size();
    }

    @Override
    public void onBindViewHolder(final CommentHolder commentHolder, final int position) {
        // data is captured by the listeners below, so they act on the comment bound here even if
        // the list changes later.
        final WGComment data = sData.get(position);
        try {
            // Kept on the holder for the vote, delete and report requests, which put it in their
            // paths.
            commentHolder.id = data.id;
            final WGUser user = data.user;
            if (user != null) {
                Spannable rank;
                // With type 1 and a university, rank name R and university U read "R (U)".
                // Otherwise the text is just R.
                if (!TextUtils.isEmpty(user.universityShort) && type == 1) {
                    rank = new SpannableString(AppUtils.rank(user.karma).name + " (" + user.universityShort + ")");
                } else
                    rank = new SpannableString(AppUtils.rank(user.karma).name);

                int color;
                int gender = user.gender;
                // Male is dark blue, female dark pink and any other value purple. The color spans
                // the whole rank text.
                if (gender == Constants.GENDER_MALE)
                    color = R.color.dark_blue;
                else if (gender == Constants.GENDER_FEMALE)
                    color = R.color.dark_pink;
                else
                    color = R.color.purple;
                rank.setSpan(new ForegroundColorSpan(sContext.getResources().getColor(color)), 0, rank.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                commentHolder.rank.setText(rank);
            } else {
                commentHolder.rank.setText("Unknown");
            }
            commentHolder.comment.setText("" + data.text);
            commentHolder.voteCount.setText("" + data.count);
            // A stored vote of -1 with no pending entry is the only case where the buttons go
            // live. A pending vote counts as voted, so the buttons stay locked until the reply.
            if (data.vote == -1 && !runningVotes.containsKey(commentHolder.id)) {
                if (type != Constants.TYPE_FEATURED_AREA) {
                    // A recycled holder may carry locked buttons or checks from another row, so
                    // both are reset here.
                    commentHolder.upvote.setClickable(true);
                    commentHolder.downvote.setClickable(true);
                    commentHolder.upvote.setChecked(false);
                    commentHolder.downvote.setChecked(false);
                    // Final locals for the anonymous listeners. The holder may be rebound before a
                    // tap.
                    final RadioButton upvote = commentHolder.upvote;
                    final RadioButton downvote = commentHolder.downvote;
                    final TextView voteCount = commentHolder.voteCount;
                    commentHolder.upvote.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both buttons lock at once so a second tap cannot send another vote
                            // while this one is pending.
                            upvote.setClickable(false);
                            downvote.setClickable(false);
                            runningVotes.put(commentHolder.id, Constants.VOTE_UP);
                            // Optimistic count: a stored count of 4 shows 5 until the reply, and
                            // the stored count itself changes only in voteOnComment.
                            voteCount.setText("" + (data.count + 1));
                            // position is the index from this bind, and voteOnComment reads sData
                            // at that index when the tap happens.
                            voteOnComment(position, Constants.VOTE_UP, commentHolder.id);
                            // Logs the stored count at that position, which does not yet include
                            // this vote.
                            tracker.logCommentVote(sData.get(position).count, type, feedId);
                        }
                    });
                    commentHolder.downvote.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            upvote.setClickable(false);
                            downvote.setClickable(false);
                            runningVotes.put(commentHolder.id, Constants.VOTE_DOWN);
                            // A stored count of 4 shows 3 until the reply.
                            voteCount.setText(""+ (data.count - 1));
                            voteOnComment(position, Constants.VOTE_DOWN, commentHolder.id);
                            tracker.logCommentVote(sData.get(position).count, type, feedId);
                        }
                    });
                } else {
                    // Comments in the featured area cannot be voted on, so the buttons are locked
                    // and given the disabled images.
                    commentHolder.upvote.setClickable(false);
                    commentHolder.downvote.setClickable(false);
                    commentHolder.upvote.setBackground(sContext.getResources().getDrawable(R.mipmap.disabled_up_vote));
                    commentHolder.downvote.setBackground(sContext.getResources().getDrawable(R.mipmap.disabled_down_vote));
                }

            } else {
                // A pending vote wins over the stored one, both for the count shown and for which
                // button is checked.
                Integer upcomingVote = runningVotes.get(commentHolder.id);
                if (upcomingVote != null) {
                    // A stored count of 4 with a pending up vote shows 5, since voteOnComment has
                    // not yet added it.
                    if (upcomingVote == Constants.VOTE_UP)
                        commentHolder.voteCount.setText("" + (data.count + 1));
                    else
                        commentHolder.voteCount.setText("" + (data.count - 1));
                }

                int vote;
                if (upcomingVote != null)
                    vote = upcomingVote;
                else
                    vote = data.vote;

                if (vote == Constants.VOTE_DOWN) {
                    commentHolder.upvote.setChecked(false);
                    commentHolder.downvote.setChecked(true);

                } else if (vote == Constants.VOTE_UP) {
                    commentHolder.upvote.setChecked(true);
                    commentHolder.downvote.setChecked(false);
                }
                // Once a comment is voted or pending, its buttons stay locked.
                commentHolder.upvote.setClickable(false);
                commentHolder.downvote.setClickable(false);
            }
            // getTimeSince can throw ParseException. It comes after the vote setup, so a row
            // without a readable date still gets its own vote state, and no time is shown.
            commentHolder.timeSince.setText(AppUtils.getTimeSince(data.createdDate));
        } catch (ParseException pe) {
            commentHolder.timeSince.setText("");
            Log.e(TAG, "", pe);
        }

        // Tapping the row offers a delete dialog when the comment is deletable and a report dialog
        // otherwise.
        commentHolder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The deletable flag comes from the comment data, so the row itself decides which
               // dialog opens.
               if(data.deletable) {
                    new MaterialDialog.Builder(activity)
                            .title("Delete Comment")
                            .titleColorRes(R.color.purple)
                            .content("Are you sure you want to delete your comment?")
                            .cancelable(true)
                            .typeface(Typeface.createFromAsset(activity.getAssets(), "Gotham-Book.otf"),
                                    Typeface.createFromAsset(activity.getAssets(), "Gotham-Book.otf"))
                            .negativeText("Cancel")
                            .positiveText("Ok")
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    // The delete request sends no body, and the comment id travels
                                    // in the path.
                                    JsonObjectRequest postRequest = new WGJsonObjectRequest(activity,
                                            Request.Method.POST,
                                            "comments/" + commentHolder.id + "/delete/",
                                            null,
                                            new Response.Listener<JSONObject>() {
                                                @Override
                                                public void onResponse(JSONObject response) {
                                                    Toast.makeText(activity, "Comment has been deleted.", Toast.LENGTH_LONG).show();
                                                    // The comment is found again, as an earlier
                                                    // deletion may have moved it since the bind, and
                                                    // a reload may have dropped it.
                                                    int index = sData.indexOf(data);
                                                    if (index < 0)
                                                        return;
                                                    // The id is logged before removal, using the index
                                                    // just found.
                                                    tracker.logDeleteCommentSelect(sData.get(index).id, type);
                                                    sData.remove(index);
                                                    notifyItemRemoved(index);
                                                    // Rows after the removed one shift up, so they are
                                                    // rebound to refresh the positions their vote
                                                    // listeners captured.
                                                    notifyItemRangeChanged(index, getItemCount());
                                                    // Called after a delete and after each successful
                                                    // vote, since both change the list.
                                                    WGCommentActivity.changeTopComment();
                                                }
                                            }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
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
                }else {
                    // The index of the chosen entry, 0 to 3, is sent as report_type, and its text
                    // goes to the tracker.
                    final CharSequence[] items = {
                            "Comment targets someone", "Comment is offensive", "Comment is spam", "Other" };
                    new MaterialDialog.Builder(activity)
                            .items(items)
                            .title("Report comment")
                            .titleColorRes(R.color.purple)
                            .content("Give us a bit more info and we'll resolve the issue as soon as possible.")
                            .cancelable(true)
                            .typeface(Typeface.createFromAsset(activity.getAssets(), "Gotham-Book.otf"),
                                    Typeface.createFromAsset(activity.getAssets(), "Gotham-Book.otf"))
                            .negativeText("Cancel")
                            .negativeColorRes(R.color.purple)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, final View view, final int which, CharSequence text) {
                                    JSONObject params = new JSONObject();
                                    try {
                                        // The body repeats the comment id that is also in the
                                        // path, next to the chosen report type.
                                        params.put("comment", commentHolder.id);
                                        params.put("report_type", which);
                                    } catch (JSONException je) {
                                        Log.e(TAG, "", je);
                                    }
                                    JsonObjectRequest postRequest = new WGJsonObjectRequest(activity,
                                            Request.Method.POST,
                                            "comments/" + commentHolder.id + "/report/",
                                            params,
                                            new Response.Listener<JSONObject>() {
                                                @Override
                                                public void onResponse(JSONObject response) {
                                                    Toast.makeText(activity, "Thanks, we'll review this comment soon and let you know!", Toast.LENGTH_LONG).show();
                                                    tracker.logReportCommentSelect(data.id, type);
                                                    tracker.logReportCommentOption((String) items[which], type, data.id);
                                                }
                                            }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                        }
                                    }
                                    );
                                    WGApplication.getInstance().trackRequest(postRequest);
                                    // The dialog closes as soon as the request is handed off. The
                                    // thank-you toast shows only when the server answers.
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * Posts a vote (1 up, 0 down) for the comment. On success it clears the pending entry, stores
     * the server's vote, moves the stored count by one and redraws. On error it clears the pending
     * entry and redraws, so the row shows the stored count with live buttons again.
     */
    private void voteOnComment(final int position, final int vote, final String commentId) {
        // Taken now, as a deletion may move the comment before the reply.
        final WGComment comment = sData.get(position);
        JSONObject obj = new JSONObject();
        try {
            obj.put("vote", vote);
        } catch (JSONException je) {
        }
        JsonObjectRequest postRequest = new WGJsonObjectRequest(
                sContext,
                Request.Method.POST,
                "comments/" + commentId + "/vote/",
                obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int newVote = JsonUtils.getIntOr(response, "vote", -1);
                        runningVotes.remove(commentId);
                        // When the server's vote is not -1, the next bind takes the locked branch
                        // and checks that vote.
                        comment.vote = newVote;
                        // The count moves by the vote that was sent, not by anything in the reply:
                        // a stored 4 becomes 5 after an up vote.
                        if (vote == Constants.VOTE_DOWN)
                            comment.count -= 1;
                        else
                            comment.count += 1;
                        WGCommentActivity.changeTopComment();
                        // Redraws every row. With the entry gone, the row shows the stored count
                        // that now includes the vote.
                        notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Volley Error", error.toString());
                // Removing the entry and redrawing returns the row to the stored count. If the
                // stored vote is still -1, the buttons go live again.
                runningVotes.remove(commentId);
                notifyDataSetChanged();
            }
        });
        WGApplication.getInstance().trackRequest(postRequest);
    }


    @Override
    public CommentHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated against the parent without attaching, so the card gets the RecyclerView's
        // layout params.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.comment_layout, viewGroup, false);
        return new CommentHolder(itemView);
    }

    public WGCommentAdapter(Activity activity, ArrayList<WGComment> data, int type, Context context, String feedId) {
        this.activity = activity;
        // Overwrites the static list and context for all instances, including adapters created
        // earlier.
        sData = data;
        sContext = context;
        runningVotes = new HashMap<String, Integer>();
        this.type = type;
        this.feedId = feedId;
        tracker = WGCompositeTracker.getInstance();
    }


    /**
     * Appends to the shared list and redraws every row.
     */
    public void addItem(WGComment itemToAdd) {
        sData.add(itemToAdd);
        this.notifyDataSetChanged();
    }

    /**
     * Static, so it reaches the adapter state only through the static fields.
     */
    public static class CommentHolder extends RecyclerView.ViewHolder {
        protected TextView rank;
        protected TextView  comment;
        protected TextView voteCount;
        protected TextView timeSince;
        protected RadioButton upvote;
        protected RadioButton downvote;
        protected CardView commentView;
        protected RelativeLayout commentLayout;
        /**
         * Comment id, set on each bind and read by the listeners and requests.
         */
        protected String id;

        public CommentHolder(View v) {
            super(v);
            rank =  (TextView) v.findViewById(R.id.rank);
            comment = (TextView)  v.findViewById(R.id.comment);
            voteCount = (TextView)  v.findViewById(R.id.vote_count);
            timeSince = (TextView)  v.findViewById(R.id.time_since);
            upvote = (RadioButton) v.findViewById(R.id.upvote_radio_button);
            downvote = (RadioButton) v.findViewById(R.id.downvote_radio_button);
            commentView = (CardView) v.findViewById(R.id.comment_view);
            commentLayout = (RelativeLayout) v.findViewById(R.id.comment_layout);
            setFonts();
        }

        private void setFonts() {
            // Typefaces are created from assets for each new holder: Gotham-Book for most views
            // and Gotham-Medium for the vote count.
            Typeface tf = Typeface.createFromAsset(sContext.getAssets(), "Gotham-Book.otf");
            rank.setTypeface(tf);
            comment.setTypeface(tf);
            timeSince.setTypeface(tf);
            upvote.setTypeface(tf);
            downvote.setTypeface(tf);
            tf = Typeface.createFromAsset(sContext.getAssets(), "Gotham-Medium.otf");
            voteCount.setTypeface(tf);
        }
    }
}
