/*
 * Lists four fixed feeds, each with an image URL, a name and a string id, through
 * WGSelectFeedAdapter, and adds a save action and an up button.
 */
package com.elraria.elraria;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.elraria.adapters.WGSelectFeedAdapter;
import com.elraria.models.WGFeed;

import java.util.Arrays;

public class WGSelectFeedsActivity extends AppActivityBase {

    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_feeds);
        list = (ListView) findViewById(R.id.list);
        list.setAdapter(new WGSelectFeedAdapter(this, Arrays.asList(
                new WGFeed("https://images.example/feeds/local.png", "Local", "1"),
                new WGFeed("https://images.example/feeds/trending.png", "Trending", "2"),
                new WGFeed("https://images.example/feeds/lgbtq.png", "LGBTQ", "3"),
                new WGFeed("https://images.example/feeds/march-madness.png", "March Madness", "4"))));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_wgselect_feeds, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The save action is consumed here with no further effect.
        if (id == R.id.action_save) {
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
