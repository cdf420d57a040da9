package com.elraria.elraria;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.elraria.helpers.AppUtils;

/**
 * Shows the rank earned with the karma passed in the "karma" extra: its image, name and
 * description.
 */
public class WGUserRank extends AppActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wguser_rank);
        setTitle(R.string.user_rank_title);
        changeColor(getResources().getColor(R.color.purple));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        double karma = getIntent().getDoubleExtra("karma", 0);
        AppUtils.Rank rank = AppUtils.rank(karma);

        // Rank.image is the name of a drawable resource.
        ImageView image = (ImageView) findViewById(R.id.user_rank_image);
        image.setImageResource(getResources().getIdentifier(rank.image, "drawable", getPackageName()));
        ((TextView) findViewById(R.id.user_rank_name)).setText(rank.name);
        ((TextView) findViewById(R.id.user_rank_description)).setText(rank.description);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen, like Back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
