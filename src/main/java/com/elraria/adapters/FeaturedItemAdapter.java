/*
 * Binds a list of FeatureItem objects to views inflated from a layout the caller chooses. Each row
 * loads the item's image with Glide and shows the item's display name when the layout has a name
 * view. Calling setPositionActivated with a row index dims every other row and redraws the list,
 * and -1 leaves every row undimmed.
 */
package com.elraria.adapters;

import android.content.Context;
import android.graphics.LightingColorFilter;
import com.elraria.elraria.R;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elraria.models.FeatureItem;

import java.util.List;

public class FeaturedItemAdapter extends ArrayAdapter<FeatureItem> {
    private final int layoutResId;
    /**
     * Index of the one row left undimmed. The constructor sets it to -1, which means no row is
     * dimmed.
     */
    private int positionActivated;


    public FeaturedItemAdapter(Context context, List<FeatureItem> objects,
                               int layoutResId) {
        super(context, 0, objects);
        this.layoutResId = layoutResId;
        this.positionActivated = -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(layoutResId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.image =
                    (ImageView) convertView.findViewById(R.id.image);
            viewHolder.name =
                    (TextView) convertView.findViewById(R.id.name);
            // The holder is stored under the layout id as its tag key and read back under the same
            // key below, for new and recycled views alike.
            convertView.setTag(layoutResId, viewHolder);
        }

        viewHolder = (ViewHolder) convertView.getTag(layoutResId);
        FeatureItem item = getItem(position);
        // An empty image source skips Glide, so the image view keeps whatever it showed before.
        if (!TextUtils.isEmpty(item.getImageSource())) {
            Glide.with(getContext())
                    .load(item.getImageSource())
                    .into(viewHolder.image);
        }

        // Dim every item except the activated one
        if (positionActivated == -1 || positionActivated == position)
            viewHolder.image.setColorFilter(null);
        else
            viewHolder.image.setColorFilter(new LightingColorFilter(0xff888888, 0xff888888));

        // A layout without an R.id.name view leaves name null, and then only the image is bound.
        if (viewHolder.name != null) {
            viewHolder.name.setText(item.getDisplayName());
        }

        return convertView;
    }

    public void setPositionActivated(int position) {
        this.positionActivated = position;
        // Redraws the rows at once so the new dimming shows without waiting for a scroll.
        notifyDataSetChanged();
    }

    static class ViewHolder {
        ImageView image;
        TextView name;
    }

}
