package com.elraria.elraria;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elraria.adapters.WGPollAdapter;
import com.elraria.helpers.WGCompositeTracker;
import com.elraria.helpers.WGJsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Shows one poll, opened by its id from a shared link, a push notification or the activity tab.
 * The poll is fetched, saved in the app model and shown through WGPollAdapter, votable unless the
 * type says read-only.
 */
public class WGSharedPollActivity extends AppActivityBase {
    private static final String TAG = "WGSharedPollActivity";
    private static final String EXTRA_POLL_ID = "pollID";

    private ListView pollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wgshared_poll);
        setTitle(R.string.shared_poll_title);
        changeColor(getResources().getColor(R.color.purple));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pollView = (ListView) findViewById(R.id.shared_poll_list);

        String pollId = getIntent().getStringExtra(EXTRA_POLL_ID);
        // Callers that pass no type get the shared-poll type, which is votable.
        int type = getIntent().getIntExtra(Constants.KEY_TYPE, Constants.TYPE_SHARED);
        WGCompositeTracker.getInstance().logOpenSharedPoll(pollId);
        loadPoll(pollId, type);
    }

    /**
     * Fetches polls/{id}/ and, once the model holds it, shows it as a one-poll list.
     */
    private void loadPoll(String pollId, final int type) {
        WGJsonObjectRequest request = new WGJsonObjectRequest(this, Request.Method.GET,
                "polls/" + pollId + "/", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The adapter reads the poll from the model by the id saved here.
                String savedId = WGApplication.getInstance().getAppModel().savePollObject(response);
                List<String> pollIds = new ArrayList<String>();
                pollIds.add(savedId);
                pollView.setAdapter(new WGPollAdapter(WGSharedPollActivity.this, type, "", pollIds, null, null));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "", error);
            }
        });
        WGApplication.getInstance().trackRequest(request);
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
