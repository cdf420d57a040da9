/*
 * Lets the user pick a school from a server list and connect their account to it, with an email
 * check when the server rejects the first attempt. The list is loaded once the view exists, with
 * the last known location in the query; a row tap sends a campus PATCH with the school id and
 * coordinates. If that PATCH fails with a network response, a verify dialog sends the school
 * email, and an enter-code dialog sends the verification token. Every successful path ends in
 * switchToPollView, which stores the school in the session and either advances the host or
 * finishes the activity. The dialogs can open each other in either direction.
 */
package com.elraria.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elraria.callbacks.WGCallbackHolder;
import com.elraria.helpers.LocationTracker;
import com.elraria.helpers.RestClientArray;
import com.elraria.helpers.WGCompositeTracker;
import com.elraria.helpers.WGJsonObjectRequest;
import com.elraria.models.FeatureItem;
import com.elraria.elraria.R;
import com.elraria.elraria.SessionManager;
import com.elraria.elraria.WGApplication;
import com.elraria.elraria.WGMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WGConnectSchoolFragment extends Fragment {
    /**
     * Result code that switchToPollView passes to setResult; its value is this class's own
     * constant, 200.
     */
    private static final int RESULT_OK = 200;
    /**
     * Static, so every newInstance call overwrites it for all instances. A null value sends
     * switchToPollView down the finish-activity path.
     */
    private static WGMainActivity.PollFragmentListener listener;

    private TextView mDescriptionText;
    private ListView mSearchListView;
    private GroupsAdapter mAdapter;
    /**
     * Set on each row tap and reused by both dialogs' requests, so the email and the code are
     * always sent with the school that was tapped last.
     */
    private int mSelectedUniversityId;
    /**
     * Static and initially empty, so an adapter can be built before any load, and a later instance
     * starts with the previous load's rows. Each successful load replaces the whole array.
     */
    private static UniversityRow[] sSchoolData = new UniversityRow[0];

    /**
     * Assigned only by the listener in getSchools; the row click reads it for its coordinates.
     */
    private Location location;

    public static WGConnectSchoolFragment newInstance(WGMainActivity.PollFragmentListener l) {
        WGConnectSchoolFragment fragment = new WGConnectSchoolFragment();
        listener = l;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wgadd_group, container, false);
        mDescriptionText = (TextView) view.findViewById(R.id.groups_add_description);
        mSearchListView = (ListView) view.findViewById(R.id.group_search_list_view);

        // Both calls need the views found above: setupViews uses mSearchListView, and setFonts
        // uses mDescriptionText.
        setupViews();
        setFonts();

        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Started here, after onCreateView has built mAdapter, because the response handler in
        // getSchools writes into mAdapter.
        getSchools();

    }

    private void setupViews() {
        // Starts with whatever sSchoolData holds now: empty on first use, or the rows from an
        // earlier load.
        mAdapter = new GroupsAdapter(getActivity(), R.layout.group_add_list_item, sSchoolData);
        mSearchListView.setAdapter(mAdapter);
        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
             final JSONObject obj = new JSONObject();
                // The position indexes sSchoolData directly; this lines up with the adapter
                // because each load hands the same array to both.
                mSelectedUniversityId = sSchoolData[position].universityId;
                WGCallbackHolder.LocationAccessListener locationAccessListener = new WGCallbackHolder.LocationAccessListener() {
                    @Override
                    public void onSuccess(Location mLocation) {
                    }

                    @Override
                    public void onFailure() {

                    }
                };
                // The listener given here discards its result. The coordinates below come from the
                // location field, which only getSchools' listener fills.
                LocationTracker instance = LocationTracker.getInstance(getActivity());
                instance.getLocation(locationAccessListener);
                double latitude, longitude;
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
                else{
                    // With no known location, both coordinates are sent as -1.0.
                    latitude = -1.0;
                    longitude = -1.0;
                }

                try {
                    obj.put("university", mSelectedUniversityId);
                    obj.put("latitude", latitude);
                    obj.put("longitude", longitude);
                } catch (JSONException e) {
                }

                // On success, the campus connection is logged and the id echoed by the server, not
                // the tapped one, drives switchToPollView.
                JsonObjectRequest patchRequest = new WGJsonObjectRequest(getActivity(), Request.Method.PATCH, "users/update/campus/", obj,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    WGCompositeTracker.getInstance().logCampusConnected(mSelectedUniversityId);
                                    // If the response lacks "university", getInt throws: the stack
                                    // trace is printed, and the user stays on the list although
                                    // the connection was already logged.
                                    final int selectedUniversityId = response.getInt("university");
                                    switchToPollView(selectedUniversityId);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A rejected campus change needs the school email to be verified
                        if (error.networkResponse != null && error.networkResponse.statusCode != 200 && getActivity() != null) {
                            // Failures with no network response, such as timeouts, show nothing to
                            // the user, nor does an answer that comes after the screen was left.
                            showVerifyDialog();
                        }
                    }
                });
                WGApplication.getInstance().trackRequest(patchRequest);
            }
        });
    }

    /**
     * The confirm button sends the typed email with the selected school. On success it closes this
     * dialog and opens the code dialog. Any error only shows a toast and leaves the dialog open
     * for another try.
     */
    private void showVerifyDialog() {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_verify_school, null);
        final AlertDialog verifyDialog = new AlertDialog.Builder(getActivity()).setView(dialogView).create();

        ImageButton cancelButton = (ImageButton) dialogView.findViewById(R.id.verify_school_cancel);
        TextView title = (TextView) dialogView.findViewById(R.id.verify_school_title);
        TextView description = (TextView) dialogView.findViewById(R.id.verify_school_description);
        final EditText emailText = (EditText) dialogView.findViewById(R.id.verify_school_email_text);
        Button confirmButton = (Button) dialogView.findViewById(R.id.verify_school_confirm_button);
        TextView haveVerificationText = (TextView) dialogView.findViewById(R.id.verify_school_have_verification);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each call of this method inflates a new dialog, so a closed one is dismissed.
                verifyDialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("university", mSelectedUniversityId);
                    // The text is sent as typed; a rejected address comes back through the error
                    // listener and its toast.
                    obj.put("email", emailText.getText().toString());
                } catch (JSONException e) {
                }
                JsonObjectRequest patchRequest = new WGJsonObjectRequest(getActivity(), Request.Method.PATCH, "users/update/campus/", obj,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                verifyDialog.dismiss();
                                showEnterCodeDialog();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getActivity(),
                                "Please enter a valid university email", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
                WGApplication.getInstance().trackRequest(patchRequest);
            }
        });
        // Lets a user who already holds a code skip the email step.
        haveVerificationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyDialog.dismiss();
                showEnterCodeDialog();
            }
        });

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "Gotham-Book.otf");

        title.setTypeface(tf);
        description.setTypeface(tf);
        emailText.setTypeface(tf);
        confirmButton.setTypeface(tf);
        haveVerificationText.setTypeface(tf);

        verifyDialog.show();
    }

    /**
     * Mirrors showVerifyDialog for the token step. The confirm button sends the typed code with
     * the selected school and leads to switchToPollView on success. Any error shows a toast and
     * keeps this dialog open.
     */
    private void showEnterCodeDialog() {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_enter_code, null);
        final AlertDialog enterCodeDialog = new AlertDialog.Builder(getActivity()).setView(dialogView).create();

        ImageButton cancelButton = (ImageButton) dialogView.findViewById(R.id.enter_code_cancel);
        TextView title = (TextView) dialogView.findViewById(R.id.enter_code_title);
        TextView description = (TextView) dialogView.findViewById(R.id.enter_code_description);
        final EditText codeText = (EditText) dialogView.findViewById(R.id.enter_code_text);
        Button confirmButton = (Button) dialogView.findViewById(R.id.enter_code_confirm_button);
        TextView needVerificationText = (TextView) dialogView.findViewById(R.id.enter_code_need_verification);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterCodeDialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("university", mSelectedUniversityId);
                    obj.put("verification_token", codeText.getText().toString());
                } catch (JSONException e1) {
                }

                JsonObjectRequest patchRequest = new WGJsonObjectRequest(getActivity(), Request.Method.PATCH, "users/update/campus/", obj,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                final int selectedUniversityId;
                                // The dialog closes before parsing, so a response without
                                // "university" leaves the user on this screen with no dialog open.
                                enterCodeDialog.dismiss();
                                try {
                                    selectedUniversityId = response.getInt("university");
                                    switchToPollView(selectedUniversityId);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getActivity(),
                                "Incorrect verification token", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
                WGApplication.getInstance().trackRequest(patchRequest);
            }
        });

        // Returns to the email step. Each switch between the two dialogs inflates a fresh dialog,
        // so the user can go back and forth any number of times.
        needVerificationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterCodeDialog.dismiss();
                showVerifyDialog();
            }
        });

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "Gotham-Book.otf");

        title.setTypeface(tf);
        description.setTypeface(tf);
        codeText.setTypeface(tf);
        confirmButton.setTypeface(tf);
        needVerificationText.setTypeface(tf);

        enterCodeDialog.show();
    }

    /**
     * Looks up the short name for the returned id. If rows have ids 3 and 7 and the server returns
     * 7, row 7's short name is stored. If it returns 9, no row matches and the stored name is left
     * unchanged, but the university flag is still set to true.
     */
    private void switchToPollView(int selectedUniversityId){
        for(int i=0; i<sSchoolData.length; i++) {
            if (sSchoolData[i].universityId == selectedUniversityId) {
                SessionManager.setUniversityName(sSchoolData[i].universityNameShort);
            }
        }
        SessionManager.setUniversity(true);
        // With a listener, the host moves to its next fragment. Without one, the hosting activity
        // finishes and hands back the "school" extra it was started with, unless the response
        // arrives after the fragment detached and the screen is gone already.
        if (listener != null) {
            listener.onSwitchToNextFragment();
        } else if (getActivity() != null) {
            final FeatureItem featureItemSchool = (FeatureItem) getActivity().getIntent().getSerializableExtra("school");
            Intent intent = new Intent();
            intent.putExtra("school", featureItemSchool);
            getActivity().setResult(RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * Location is read right after getLocation returns. If the field is still null, both Doubles
     * stay null and string concatenation writes "campuses/?latitude=null&longitude=null". A fix of
     * 40.1, -88.2 yields "campuses/?latitude=40.1&longitude=-88.2".
     */
    private void getSchools() {
        JSONObject obj = new JSONObject();
        Double latitude = null;
        Double longitude = null;
        WGCallbackHolder.LocationAccessListener locationAccessListener = new WGCallbackHolder.LocationAccessListener() {
            @Override
            public void onSuccess(Location mLocation) {
                location = mLocation;
            }

            @Override
            public void onFailure() {
            }
        };
        LocationTracker instace = LocationTracker.getInstance(getActivity());
        instace.getLocation(locationAccessListener);
        if (location!=null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        }
        JsonArrayRequest getRequest = new RestClientArray("campuses/?latitude=" + latitude + "&longitude=" + longitude, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // A row that fails to parse is left out.
                List<UniversityRow> rows = new ArrayList<UniversityRow>();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        // Each element must carry "id", "name" and "name_short".
                        rows.add(new UniversityRow(obj.getInt("id"), obj.getString("name"), obj.getString("name_short")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The static array and the adapter's reference get the same new array, so tap
                // positions match the rows shown. An empty response empties the list.
                sSchoolData = rows.toArray(new UniversityRow[0]);
                mAdapter.updateSchoolData(sSchoolData);
                // The redraw goes through the overridden getCount and getItem, which read the
                // array just set.
                mAdapter.notifyDataSetChanged();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load is only logged; the list keeps whatever rows it already showed.
                WGCompositeTracker.getInstance().logInabilityToLoadUniversitites();
            }
        });
        // Sent through the application-wide request tracking, like the campus requests.
        WGApplication.getInstance().trackRequest(getRequest);
    }

    private void setFonts() {
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "Gotham-Book.otf");
        mDescriptionText.setTypeface(tf);
    }

    /**
     * getCount and getItem read this class's own results array, which updateSchoolData swaps.
     * These overrides do not consult the array passed to super.
     */
    private class GroupsAdapter extends ArrayAdapter<WGConnectSchoolFragment.UniversityRow> {
        private Context mContext;
        private int mResource;
        private UniversityRow[] results;
        final Typeface tf;

        public GroupsAdapter(Context context, int resource, UniversityRow[] objects) {
            super(context, resource, objects);

            results = objects;
            mContext = context;
            mResource = resource;

            // Loaded once per adapter. This needs the fragment attached because it uses
            // getActivity(); setupViews satisfies that by running from onCreateView.
            tf = Typeface.createFromAsset(getActivity().getAssets(),
                    "Gotham-Book.otf");
        }

        @Override
        public int getCount() {
            return results.length;
        }

        @Override
        public UniversityRow getItem(int position) {
            return results[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and shows the full school name; the short name is used
            // only by switchToPollView.
            ViewHolder holder = new ViewHolder();
            View row = LayoutInflater.from(mContext).inflate(mResource, parent, false);

            holder.groupName = (TextView) row.findViewById(R.id.group_row_text);
            holder.groupName.setText(results[position].universityName);
            holder.groupName.setTypeface(tf);
            row.setTag(holder);
            return row;
        }

        private void updateSchoolData(UniversityRow[] newData){
            results=newData;
        }
    }

    private class ViewHolder {
        public TextView groupName;
    }

    /**
     * One school from the campuses response: the id sent in campus PATCHes, the full name shown in
     * the list, and the short name stored in the session on connect.
     */
    private class UniversityRow {
        public int universityId;
        public String universityName;
        public String universityNameShort;

        public UniversityRow(int id, String name, String nameShort) {
            universityId = id;
            universityName = name;
            universityNameShort = nameShort;
        }
    }
}
