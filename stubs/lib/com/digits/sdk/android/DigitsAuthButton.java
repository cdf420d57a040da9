/*
 * Stand-in for the Digits sign-in button. The Digits service (SMS codes, number verification)
 * can't be had here: no registry serves the SDK and its servers are out of reach. This button only
 * asks for the number; no SMS is sent and nothing is verified.
 */
package com.digits.sdk.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * A button that, when tapped, asks for a phone number in a dialog. OK with a number calls
 * AuthCallback.success with a session made from that number; OK with no number calls failure.
 * Cancel calls neither.
 */
public class DigitsAuthButton extends Button {

    private AuthCallback callback;

    public DigitsAuthButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                askForPhoneNumber();
            }
        });
    }

    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    private void askForPhoneNumber() {
        final EditText numberInput = new EditText(getContext());
        numberInput.setInputType(InputType.TYPE_CLASS_PHONE);
        numberInput.setHint("Phone number");
        new AlertDialog.Builder(getContext())
                .setTitle("Enter your phone number")
                .setView(numberInput)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String phoneNumber = numberInput.getText().toString().trim();
                        if (callback == null) {
                            return;
                        }
                        if (phoneNumber.isEmpty()) {
                            callback.failure(new DigitsException("No phone number was entered"));
                        } else {
                            callback.success(new DigitsSession(phoneNumber), phoneNumber);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
