package com.elraria.elraria;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.elraria.helpers.FeedbackAlertDialogCustom;
import com.elraria.helpers.WGCompositeTracker;

/**
 * Settings, opened from the Me tab's menu: a row to contact us and a row to delete the account.
 */
public class WGSettingsActivity extends AppActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wgsettings);
        setTitle(R.string.settings_title);
        changeColor(getResources().getColor(R.color.purple));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        WGCompositeTracker.getInstance().logUserScreenVisitStart(Constants.SCREEN_SETTINGS);

        findViewById(R.id.settings_contact_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WGSettingsActivity.this, WGContactUsActivity.class));
            }
        });

        findViewById(R.id.settings_delete_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself; its OK deletes the account.
                new FeedbackAlertDialogCustom().getFeedBackDialog(WGSettingsActivity.this);
            }
        });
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
