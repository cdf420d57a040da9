/*
 * Lists Notifications records from a Realm query, one row each with an emoji, a short age and a
 * title-plus-body line whose title is bold. Rows already clicked get a white background and gray
 * time, and the others get light purple and purple. Tapping a row sets its clicked flag in a Realm
 * write transaction. It then opens the shared poll screen when the notification has a poll id, or
 * else the poll list when it has a feed id.
 */
package com.elraria.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elraria.fragments.WGPollListModelFeed;
import com.elraria.helpers.AppUtils;
import com.elraria.models.Notifications;
import com.elraria.elraria.R;
import com.elraria.elraria.WGPollListActivity;
import com.elraria.elraria.WGSharedPollActivity;

import io.realm.Realm;
import io.realm.RealmBaseAdapter;
import io.realm.RealmResults;

import java.text.ParseException;

public class NotificationsAdapter extends RealmBaseAdapter<Notifications> implements ListAdapter {

    public NotificationsAdapter(Context c, RealmResults<Notifications> realmResults, boolean automaticUpdate) {
        super(c, realmResults, automaticUpdate);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.notifications_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relative_layout);
            viewHolder.emoji = (TextView) convertView.findViewById(R.id.emoji);
            viewHolder.timeSince = (TextView) convertView.findViewById(R.id.time_since);
            viewHolder.text = (TextView) convertView.findViewById(R.id.text);
            // The holder is kept as the view's tag so a recycled row skips the findViewById calls.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The row reads the record straight from the live results, and the click listener keeps
        // the same object.
        final Notifications item = realmResults.get(position);
        viewHolder.emoji.setText(item.getEmoji());

        // A creation time that fails to parse is logged and shows no time, and the rest of the
        // row is still bound.
        try {
            viewHolder.timeSince.setText(AppUtils.getShortTimeSince(item.getCreatedAt()));
        } catch (ParseException e) {
            viewHolder.timeSince.setText("");
            e.printStackTrace();
        }

        Spannable text;
        // The body counts as absent when it is null, empty or the literal text "null", and then
        // only the title is shown.
        if (item.getBody() != null && item.getBody().length() > 0 && !item.getBody().equals("null")) {
            // For a poll the body is quoted: title Voted and body Best pizza? give Voted "Best
            // pizza?". Other notifications join title and body with a single space.
            if(item.getPollId() > 0)
                text =  new SpannableString(item.getTitle() + " \"" + item.getBody() + "\"");
            else
                text =  new SpannableString(item.getTitle() + " " + item.getBody());
        } else {
            text =  new SpannableString(item.getTitle());
        }
        // The bold span runs from 0 to the title's length, which is the title prefix in every
        // branch above.
        text.setSpan(new StyleSpan(Typeface.BOLD),0,item.getTitle().length(),0);

        viewHolder.text.setText(text);
        // Both colors are set in each branch because a recycled view may still hold the other
        // state.
        if (item.isClicked()){
            viewHolder.relativeLayout.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            viewHolder.timeSince.setTextColor(context.getResources().getColor(R.color.dark_gray_text));
        } else {
            viewHolder.relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.light_purple_notifs));
            viewHolder.timeSince.setTextColor(context.getResources().getColor(R.color.purple));
        }

        viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The managed record may only change between beginTransaction and
                // commitTransaction. The instance opened here is closed right after.
                Realm realm = Realm.getInstance(context);
                realm.beginTransaction();
                item.setClicked(true);
                realm.commitTransaction();
                realm.close();

                // The poll id is checked first, so a notification with both ids opens the poll.
                // With neither id, the tap only marks it clicked.
                if (item.getPollId() > 0) {
                    Intent i = new Intent(context, WGSharedPollActivity.class);
                    // The poll id goes as a string extra under "pollID".
                    i.putExtra("pollID", "" + item.getPollId());
                    context.startActivity(i);
                } else if (item.getFeedId() > 0) {
                    String defaultBanner = "";
                    Intent i = WGPollListActivity.buildIntent(context, defaultBanner,
                            new WGPollListModelFeed(5, "" + item.getFeedId(), defaultBanner));
                    context.startActivity(i);
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        RelativeLayout relativeLayout;
        TextView text;
        TextView emoji;
        TextView timeSince;
    }
}
