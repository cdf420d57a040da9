/*
 * Fills a list with one row per WGFeed, showing the feed's name and its image, which Glide loads
 * from the feed's URL. Rows are recycled: a row is inflated only when no convertView is passed,
 * and its two child views are cached in a ViewHolder kept as the row's tag, so reusing a row skips
 * findViewById.
 */
package com.elraria.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elraria.elraria.R;
import com.elraria.models.WGFeed;

import java.util.List;

/**
 * Rows of selectable feeds, each showing the feed's image and name.
 */
public class WGSelectFeedAdapter extends ArrayAdapter<WGFeed> {

    public WGSelectFeedAdapter(Context context, List<WGFeed> feeds) {
        // Resource 0 is enough here because getView inflates the row itself.
        super(context, 0, feeds);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.select_feed_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.select_feed_image);
            viewHolder.name = (TextView) convertView.findViewById(R.id.select_feed_name);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row always came from the branch above, so its tag is the ViewHolder set
            // there.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        WGFeed feed = getItem(position);
        viewHolder.name.setText(feed.getName());
        // Glide ties the load to this ImageView and replaces any earlier request made for it, so a
        // recycled row shows this feed's image.
        Glide.with(getContext())
                .load(feed.getImageUrl())
                .into(viewHolder.image);
        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        TextView name;
    }
}
