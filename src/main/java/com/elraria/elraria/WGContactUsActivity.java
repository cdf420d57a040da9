/*
 * Collects a name, email and message, checks that name and message are not empty, and posts them
 * as JSON to the relative path contact/ through the application's request tracking. onCreate
 * builds a custom action bar title and wires the send button, and setFonts runs after the views
 * and mTitle are assigned there. The send button stays disabled while a request is pending, and a
 * success closes the screen. onStart reports a screen view to the analytics tracker and a page
 * visit to the composite tracker.
 */
package com.elraria.elraria;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elraria.helpers.WGCompositeTracker;
import com.elraria.helpers.WGJsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple contact us
 *
 */
public class WGContactUsActivity extends AppActivityBase {

	private EditText mName, mEmail, mMessage;
	private Button mSendButton;
    private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_wgcontact_us);
		changeColor(getResources().getColor(R.color.purple));
        
        getSupportActionBar().setDisplayShowCustomEnabled(true);
     	getSupportActionBar().setDisplayShowTitleEnabled(false);
     	getSupportActionBar().setDisplayShowHomeEnabled(false);
     	
     	LayoutInflater inflator = (LayoutInflater) this
     	    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
     		// The custom bar view is inflated without a parent, and its title TextView is kept in
     		// mTitle so setFonts can restyle it later.
     		View v = inflator.inflate(R.layout.actionbar, null);
     		mTitle = (TextView)v.findViewById(R.id.title);
     		mTitle.setText(R.string.contact_us_title);
     		getSupportActionBar().setCustomView(v);
     	
		mName  = (EditText)findViewById(R.id.name);
		mEmail = (EditText)findViewById(R.id.email);
		mMessage = (EditText)findViewById(R.id.message);
		
		mSendButton = (Button)findViewById(R.id.send);
		mSendButton.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View view) {
				// Only name and message are checked, so an empty email is sent as an empty string.
				// The checks run in order, so with both blank only the name warning shows.
				if(mName.getText().length() == 0){
					
					Toast.makeText(getApplicationContext(), "Name can't be blank!", Toast.LENGTH_SHORT).show();
					
				}else if(mMessage.getText().length() == 0){
					
					Toast.makeText(getApplicationContext(), "Message can't be blank!", Toast.LENGTH_SHORT).show();
					
				}else {
					
					// Disabling before the request stops a second tap from sending a duplicate;
					// both listeners turn it back on.
					mSendButton.setEnabled(false);
					
					JSONObject obj = new JSONObject();
					try {
						obj.put("name",mName.getText().toString() );
						obj.put("email",mEmail.getText().toString() );
						obj.put("message", mMessage.getText().toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					JsonObjectRequest postRequest = new WGJsonObjectRequest(WGContactUsActivity.this,  
							Request.Method.POST,
							"contact/",
							obj,  new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {

							mSendButton.setEnabled(true);
							Toast.makeText(getApplicationContext(), "Message sent.", Toast.LENGTH_SHORT).show();
							// Closes the screen once the server accepts the message; on error the
							// form stays filled so the user can send again.
							finish();

						}

					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

							mSendButton.setEnabled(true);
							System.out.println(error.toString());
							Toast.makeText(getApplicationContext(), "Message not sent. Please try again.", Toast.LENGTH_SHORT).show();
						}

					});

					// The built request is handed to the application's trackRequest rather than
					// sent from this handler.
					WGApplication.getInstance().trackRequest(postRequest);
				}

			}
		});
		
		setFonts();
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    
	    ((WGApplication)getApplication()).getTracker(WGApplication.TrackerName.APP_TRACKER);
	    
	    Tracker t = ((WGApplication)getApplication()).getTracker(
	            WGApplication.TrackerName.APP_TRACKER);
	    // Names the screen on the tracker before the view hit is built and sent, so the hit is
	    // recorded under ContactUsActivity.
	    t.setScreenName("ContactUsActivity");
	    t.send(new HitBuilders.ScreenViewBuilder().build());
	    
	    WGCompositeTracker.getInstance().logPageVisit("CONTACT_US");
	}

	@Override
	public void onStop() {
	    super.onStop();
	}
	
	/**
	 * Book face for the inputs and button, Medium for the action bar title; mTitle must already be
	 * inflated, which onCreate does before calling this.
	 */
	private void setFonts(){
		Typeface tf = Typeface.createFromAsset(getAssets(), "Gotham-Book.otf"); 
		
		mName.setTypeface(tf);
		mEmail.setTypeface(tf);
		mMessage.setTypeface(tf);
		mSendButton.setTypeface(tf);
        mTitle.setTypeface(Typeface.createFromAsset(getAssets(), "Gotham-Medium.otf"));
		
	}
}
