/*
 * Runs the change-password screen. The submit listener checks each field in turn and stops at the
 * first failure with a toast. It verifies the current password on the device before any request is
 * made. If every check passes, postChange sends the new password with the stored user id through
 * APICall. A success reply sends the user back to LoginActivity and clears this task's screens, so
 * they must sign in with the new password.
 */
package com.briratix;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.login.LoginActivity;
import com.utils.GetApis;
import com.utils.OnGoConstants;
import com.utils.SharedPref;
import com.evbevex.APICall;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChnagePassword extends AppCompatActivity {

    Context mContext;

    EditText etCurrentPass, etNewPass, etConfirmPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chnage_password);
        mContext = this;

        etCurrentPass = (EditText)findViewById(R.id.etCurrentPass);
        etNewPass = (EditText)findViewById(R.id.etNewPass);
        etConfirmPass = (EditText)findViewById(R.id.etConfirmPass);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Change Password");

        Button btSubmit = (Button)findViewById(R.id.btSubmit);

        // The checks run in this order and only the first failing one shows a message, so an empty
        // confirm field is reported before a wrong current password.
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (etCurrentPass.getText().toString().isEmpty()) {
                    OnGoConstants.toast("Please Enter Current Password", mContext);
                }
                else if (etNewPass.getText().toString().isEmpty()) {
                    OnGoConstants.toast("Please Enter New Password", mContext);
                }
                else if (etConfirmPass.getText().toString().isEmpty()) {
                    OnGoConstants.toast("Please Enter Confirm Password", mContext);
                }
                else if (!OnGoConstants.hashPassword(etCurrentPass.getText().toString(), SharedPref.read("PREF_USER_MOBILE", "")).equals(SharedPref.read("PREF_USER_PASSWORD", ""))) {
                    OnGoConstants.toast("Current password is wrong", mContext);
                }
                else if (!etNewPass.getText().toString().equals(etConfirmPass.getText().toString())) {
                    OnGoConstants.toast("New Passwords do not match", mContext);
                }
                else {
                    // Reached only when all three fields are filled, the current password matches
                    // and the two new entries are identical.
                    postChange();
                }


            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            // Closes only this screen, and the call still falls through to super so the default
            // handling also runs.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Puts the URL-encoded user id in the query string and the new password in a separate
     * parameter string that is handed to APICall. The response callback decides between a server
     * message, a generic error, or a return to login.
     */
    private void postChange() {
        String urlParams, passwords;
        try {
            // Encoded once and sent twice, as pwd and apwd, because the confirm field has already
            // been checked on the device.
            String newPass = URLEncoder.encode(etNewPass.getText().toString(), "UTF-8");
            urlParams = GetApis.getBaseUrl(mContext) + "/mobileapi/change.php?cid=" + URLEncoder.encode(SharedPref.read("PREF_USER_ID", ""), "UTF-8");
            passwords = "pwd=" + newPass + "&apwd=" + newPass;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        new APICall(passwords, urlParams, mContext, new APICall.APIRespose() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onResponse(String result) {
                // An empty or null result, a reply without "success", or unparseable JSON all show
                // the same generic toast. Only a parsed "success" field shows the server's own
                // message.
                if (result != null && !result.isEmpty()) {
                    try {
                        JSONObject jObj = new JSONObject(result);

                        if (jObj.has("success")) {
                            // Any value other than "1", compared ignoring case, counts as failure
                            // and shows the server's message without leaving the screen.
                            if ((jObj.getString("success")).equalsIgnoreCase("1")) {
                                OnGoConstants.toast(jObj.getString("message"), mContext);

                                startActivity(new Intent(mContext, LoginActivity.class));
                                // finishAffinity closes this activity and every one below it in
                                // the task, so Back from the login screen cannot return to the
                                // signed-in screens.
                                finishAffinity();
                            } else {
                                OnGoConstants.toast(jObj.getString("message"), mContext);
                            }
                        }
                        else {
                            OnGoConstants.toast("Internal Server Issue", mContext);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        OnGoConstants.toast("Internal Server Issue", mContext);
                    }
                } else {
                    OnGoConstants.toast("Internal Server Issue", mContext);
                }
            }
        }).execute();
    }
}
