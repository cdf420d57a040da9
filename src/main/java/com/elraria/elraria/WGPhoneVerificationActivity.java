/*
 * Shows a phone-verification screen to returning users, who can verify their number through a
 * Digits auth button or put it off. On success it stores the number in the session and sends OAuth
 * Echo credentials with the number to the server in a PATCH. It then closes the screen without
 * waiting for the reply.
 */
package com.elraria.elraria;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.digits.sdk.android.AuthCallback;
import com.digits.sdk.android.DigitsAuthButton;
import com.digits.sdk.android.DigitsException;
import com.digits.sdk.android.DigitsOAuthSigning;
import com.digits.sdk.android.DigitsSession;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.elraria.helpers.WGJsonObjectRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WGPhoneVerificationActivity extends AppCompatActivity {

    SessionManager sessionManager;
    /**
     * This code point is above U+FFFF, so Character.toChars returns a surrogate pair of two chars,
     * which is appended to the heading.
     */
    int celebrationUnicode = 0x1F389;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        // The window's offsets and size are set before the content is laid out; WindowManager
        // takes these values in pixels.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = -20;
        params.height = 50;
        params.width = 50;
        params.y = -10;

        this.getWindow().setAttributes(params);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wgphone_verification);
        sessionManager = SessionManager.getInstance();
        DigitsAuthButton digitsButton = (DigitsAuthButton) findViewById(R.id.auth_button);
        digitsButton.setText("Verify my phone number");
        digitsButton.setBackgroundResource(R.drawable.digits_button_shape);
        digitsButton.setCallback(new AuthCallback() {
            @Override
            public void success(DigitsSession session, String phoneNumber) {
                // The number is saved locally before the server confirms it, and saved again in
                // the PATCH success handler.
                sessionManager.setUserPhoneNumber(phoneNumber);
                TwitterAuthToken authToken = (TwitterAuthToken) session.getAuthToken();
                updateUserPhoneNumber(phoneNumber, authToken);

                // Finishes right after queueing the request, so the reply arrives after the screen
                // is gone.
                finish();
            }

            @Override
            public void failure(DigitsException exception) {
                Log.d("Digits",
                        "Sign in with Digits failure", exception);
            }
        });
        Button authLaterButton = (Button) findViewById(R.id.auth_later_button);
        authLaterButton.setText(R.string.verify_phone_later);

        authLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView pageHeading = (TextView) findViewById(R.id.page_heading);
        pageHeading.setText("Welcome Back"+ new String(Character.toChars(celebrationUnicode)));

        TextView pageContent = (TextView) findViewById(R.id.page_content);

        Typeface gothamLight = Typeface.createFromAsset(getAssets(),
                "Gotham-Light.otf");
        pageContent.setTypeface(gothamLight);
        pageContent.setText("We've made some improvements to the polls you see. Let's first verify that you're a human and not a robot.");
    }

    /**
     * Copies the two OAuth Echo values for verify-credentials from the Digits signing headers into
     * the JSON body, together with the number. A JSONException is only logged, and the request is
     * still sent with whatever fields were already put.
     */
    private void updateUserPhoneNumber(final String phoneNumber, TwitterAuthToken authToken) {
        JSONObject obj = new JSONObject();
        try {
            TwitterAuthConfig authConfig = TwitterCore.getInstance().getAuthConfig();
            DigitsOAuthSigning oauthSigning = new DigitsOAuthSigning(authConfig, authToken);

            HashMap<String, String> authHeaders = (HashMap<String, String>) oauthSigning.getOAuthEchoHeadersForVerifyCredentials();
            String xAuthServiceProvider = authHeaders.get("X-Auth-Service-Provider");
            String xVerifyCredentialsAuthorization = authHeaders.get("X-Verify-Credentials-Authorization");

            obj.put("X-Auth-Service-Provider", xAuthServiceProvider);
            obj.put("X-Verify-Credentials-Authorization", xVerifyCredentialsAuthorization);
            obj.put("phone_number", phoneNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest patchRequest = new WGJsonObjectRequest(
                WGPhoneVerificationActivity.this,
                Request.Method.PATCH,
                "users/auth/digits/",
                obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        sessionManager.setUserPhoneNumber(phoneNumber);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("PhoneNumberVerification", "error could not update phone number, try again later." + error);
                        // Shows a toast but leaves the locally saved number in place.
                        Toast.makeText(WGPhoneVerificationActivity.this, "Invalid phone number!", Toast.LENGTH_LONG).show();

                    }
                }
        );

        WGApplication.getInstance().trackRequest(patchRequest);
    }

}
