/*
 * Opens a poll list screen from an intent made by buildIntent. It reads the optional title and the
 * serialized model, adds the matching fragment only once, and maps the action bar's up button to
 * back navigation.
 */
package com.elraria.elraria;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elraria.fragments.WGPollListFragment;
import com.elraria.fragments.WGPollListModel;
import com.elraria.fragments.WGPollListModelBase;
import com.elraria.fragments.WGSinglePollListFragment;
import com.elraria.fragments.WGSinglePollListModel;

/**
 * A lightweight activity that optionally shows a title and holds a poll list fragment.
 * <p/>
 * The fragment shown is chosen by the type of the model passed in the intent:
 * a WGPollListModel or a WGSinglePollListModel.
 */
public class WGPollListActivity extends AppActivityBase {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MODEL = "model";
    public static final String POLL_LIST_FRAGMENT_TAG = "PollListFragmentTag";
    WGPollListModelBase model;
    TextView feedTitle;
    ToggleButton subscribeButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wgpoll_list);
        ActionBar toolbar = getSupportActionBar();
        toolbar.setHomeButtonEnabled(true);
        toolbar.getCustomView();


        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_TITLE)) {
            String title = intent.getStringExtra(EXTRA_TITLE);
            setTitle(title);
        }
        // A missing extra gives null, which matches neither branch below and ends in the
        // RuntimeException.
        model = (WGPollListModelBase) intent.getSerializableExtra(EXTRA_MODEL);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation, the fragment manager restores the tagged fragment, so this check stops
        // a second copy from being added.
        Fragment fragment = fragmentManager.findFragmentByTag(POLL_LIST_FRAGMENT_TAG);
        if (fragment == null) {
            if (model instanceof WGPollListModel) {
                fragment = WGPollListFragment.newInstance((WGPollListModel) model);
            } else if (model instanceof WGSinglePollListModel) {
                fragment = WGSinglePollListFragment.newInstance((WGSinglePollListModel) model, null);
            } else {
                throw new RuntimeException("invalid model: " + model);
            }

            fragmentManager.beginTransaction()
                    .add(R.id.fragmentContainer, fragment, POLL_LIST_FRAGMENT_TAG)
                    .commit();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The title is always put, so the hasExtra check in onCreate passes for any intent made here.
     */
    public static Intent buildIntent(Context context, String title, WGPollListModelBase model) {
        Intent intent = new Intent(context, WGPollListActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MODEL, model);
        return intent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The up arrow acts as back, returning to whatever opened this screen rather than to a
            // fixed parent.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
