/*
 * Builds and immediately shows an account-deletion feedback dialog. On OK it posts each chosen
 * reason to the server and then starts account deletion. The four tappable options keep their
 * selected state in toggleFeedbackOption, which their click listeners flip and the OK handler
 * reads. The activity field is kept so sendFeedback can build requests after getFeedBackDialog has
 * returned. A free-text field adds one more reason when it is not empty.
 */
package com.elraria.helpers;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elraria.elraria.R;
import com.elraria.elraria.SessionManager;
import com.elraria.elraria.WGApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackAlertDialogCustom {

    /**
     * Slots 1 to 4 map to option1 to option4, with 1 meaning selected. The OK handler reads only
     * those four slots.
     */
    int[] toggleFeedbackOption;
    /**
     * Assigned by getFeedBackDialog and read later by sendFeedback, so it must be set before OK
     * can be pressed.
     */
    Activity activity;

    public AlertDialog.Builder getFeedBackDialog(Activity activity) {

        this.activity = activity;

        // A fresh array clears any selections left from an earlier dialog built by this same
        // instance.
        toggleFeedbackOption = new int[5];

        toggleFeedbackOption[0] = 0;
        toggleFeedbackOption[1] = 0;
        toggleFeedbackOption[2] = 0;
        toggleFeedbackOption[3] = 0;
        toggleFeedbackOption[4] = 0;


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        // Inflated without a parent because the builder attaches the view to the dialog through
        // setView.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.delete_account_feedback_form, null);
        alertDialogBuilder.setView(view);

        final TextView option1 = (TextView) view.findViewById(R.id.option1);
        // Each tap toggles the highlight. The options still selected are sent when OK is pressed.
        option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected option is drawn purple with white text. Tapping it again restores
                // white with black text and clears its flag.
                if (toggleFeedbackOption[1] == 0) {
                    option1.setBackgroundColor(activity.getResources().getColor(R.color.purple));
                    option1.setTextColor(activity.getResources().getColor(R.color.wg_white));
                    toggleFeedbackOption[1] = 1;
                } else {
                    option1.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
                    option1.setTextColor(activity.getResources().getColor(android.R.color.black));
                    toggleFeedbackOption[1] = 0;
                }
            }
        });

        final TextView option2 = (TextView) view.findViewById(R.id.option2);
        option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toggleFeedbackOption[2] == 0) {
                    option2.setBackgroundColor(activity.getResources().getColor(R.color.purple));
                    option2.setTextColor(activity.getResources().getColor(R.color.wg_white));
                    toggleFeedbackOption[2] = 1;
                } else {
                    option2.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
                    option2.setTextColor(activity.getResources().getColor(android.R.color.black));
                    toggleFeedbackOption[2] = 0;
                }
            }
        });

        final TextView option3 = (TextView) view.findViewById(R.id.option3);
        option3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toggleFeedbackOption[3] == 0) {
                    option3.setBackgroundColor(activity.getResources().getColor(R.color.purple));
                    option3.setTextColor(activity.getResources().getColor(R.color.wg_white));
                    toggleFeedbackOption[3] = 1;
                } else {
                    option3.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
                    option3.setTextColor(activity.getResources().getColor(android.R.color.black));
                    toggleFeedbackOption[3] = 0;
                }
            }
        });

        final TextView option4 = (TextView) view.findViewById(R.id.option4);
        option4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toggleFeedbackOption[4] == 0) {
                    option4.setBackgroundColor(activity.getResources().getColor(R.color.purple));
                    option4.setTextColor(activity.getResources().getColor(R.color.wg_white));
                    toggleFeedbackOption[4] = 1;
                } else {
                    option4.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
                    option4.setTextColor(activity.getResources().getColor(android.R.color.black));
                    toggleFeedbackOption[4] = 0;
                }
            }
        });

        // Free-text reason, sent only if it is not empty when OK is pressed.
        final EditText customFeedback = (EditText) view.findViewById(R.id.option5);

        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // options[i - 1] pairs with toggleFeedbackOption[i] because the flags start at
                // slot 1. Choosing option1 and option3 sends two requests carrying those options'
                // texts, plus a third if custom text was typed.
                TextView[] options = {option1, option2, option3, option4};
                for (int i = 1; i <= 4; i++) {
                    if (toggleFeedbackOption[i] == 1) {
                        sendFeedback(options[i - 1].getText().toString());
                    }
                }

                String customFeedbackText = customFeedback.getText().toString();
                if (customFeedbackText != null && !customFeedbackText.equals("")) {
                    sendFeedback(customFeedbackText);
                }


                // Deletion starts right after the feedback requests are handed off. The response
                // listeners are empty, so nothing here waits for the requests or reacts to their
                // failure.
                SessionManager.getInstance().deleteAccount(activity);

            }
        });


        // The dialog is created and shown here, so callers receive the builder of a dialog that is
        // already on screen.
        AlertDialog alertDialog = alertDialogBuilder.create();

        // An exception from show is printed and otherwise ignored, and the builder is still
        // returned.
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return alertDialogBuilder;
    }

    /**
     * Posts one reason to the contact/ resource as the message field, prefixed with a fixed label
     * naming deactivation feedback and Android.
     */
    private void sendFeedback(String reason) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("message", "DEACTIVATION FEEDBACK (Android): " + reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both listeners are empty, so success and error responses are discarded.
        JsonObjectRequest postRequest = new WGJsonObjectRequest(activity, Request.Method.POST, "contact/", obj,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }
        );

        // Queued through the application object. sendFeedback returns nothing to its caller.
        WGApplication.getInstance().trackRequest(postRequest);

    }

}
