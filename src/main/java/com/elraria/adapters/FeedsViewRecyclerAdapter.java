/*
 * Shows FeatureItem objects in a RecyclerView, one row each with a name and an image loaded
 * through Glide. Every holder forwards clicks and long clicks on its image or name to the fragment
 * given to the constructor, through ItemClickListener. Each call carries the row's current
 * position, the item at that position and whether the press was long. The list is kept by
 * reference, so binds and clicks read it as it stands at that moment.
 */
package com.elraria.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.elraria.models.FeatureItem;
import com.elraria.elraria.R;

import java.util.List;

public class FeedsViewRecyclerAdapter extends RecyclerView.Adapter<FeedsViewRecyclerAdapter.CustomViewHolder> {

    /**
     * Same list object the caller passed in, read on every bind, count and click.
     */
    List<FeatureItem> featureItems;
    /**
     * Must implement ItemClickListener. It is cast when each holder is created, so a fragment that
     * does not implement it throws ClassCastException there.
     */
    Fragment clickListenerFragment;
    private Context mContext;

    public FeedsViewRecyclerAdapter(Context context, Fragment fragment, List<FeatureItem> featureItemList) {
        this.mContext = context;
        this.clickListenerFragment = fragment;
        this.featureItems = featureItemList;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so the row root gets no layout params from the RecyclerView
        // at inflation.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.feed_item, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view, (ItemClickListener) clickListenerFragment);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        // The position is passed along so the image callback can tell whether the holder still
        // shows this row.
        customViewHolder.setFeedNameAndImage(featureItems.get(i), i);
    }

    @Override
    public int getItemCount() {
        return featureItems.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        protected ImageView feedImage;
        protected TextView feedName;
        private ItemClickListener clickListener;

        public CustomViewHolder(View view, ItemClickListener itemClickListener) {
            super(view);
            feedImage = (ImageView) view.findViewById(R.id.feed_image);
            feedName = (TextView) view.findViewById(R.id.feed_name);
            // Image and name share one listener pair, so a press on either reports the same row.
            feedImage.setOnClickListener(this);
            feedName.setOnClickListener(this);
            feedImage.setOnLongClickListener(this);
            feedName.setOnLongClickListener(this);
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so the item reported is the one now at this
            // holder's position, not the one it was bound with.
            clickListener.onClick(v, getPosition(), featureItems.get(getPosition()), false);
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onClick(v, getPosition(), featureItems.get(getPosition()), true);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }

        private void setFeedNameAndImage(FeatureItem featureItem, final int position) {
            feedName.setText(featureItem.getDisplayName());
            // The image is decoded as a Bitmap into a SimpleTarget and set by hand in
            // onResourceReady, unless the holder was bound to another position meanwhile. A
            // SimpleTarget built without sizes requests the original size.
            Glide.with(mContext)
                    .load(featureItem.getImageSource())
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            if (getPosition() == position) {
                                feedImage.setImageBitmap(resource);
                            }
                        }
                    });
        }
    }

    public interface ItemClickListener {
        /**
         * view is the image or name view that was pressed, and isLongClick is false for a tap and
         * true for a long press.
         */
        public void onClick(View view, int position, FeatureItem item, boolean isLongClick);
    }
}
