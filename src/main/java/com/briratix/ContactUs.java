/*
 * Runs the contact screen, which has two tappable phone links and a "got a question" button that
 * opens a message form. Each link dials its number directly once the CALL_PHONE permission is
 * granted; otherwise it asks for the permission and places no call on that tap. The form prefills
 * the user's name and requires name, subject and message. It sends only when a network is
 * available, adding the stored email in postJob. A success reply closes the screen.
 */
package com.briratix;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.utils.GetApis;
import com.utils.OnGoConstants;
import com.utils.SharedPref;
import com.evbevex.APICall;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ContactUs extends AppCompatActivity {

    Context mContext;

    /**
     * The two numbers dialled by tvCallOne and tvCallTwo.
     */
    String firstNumber = "5550100000";
    String secondNumber = "5550100001";
    /**
     * Request code that tags the CALL_PHONE permission request, so a permission result can be
     * matched to it.
     */
    private static final int REQUEST_PHONE_CALL = 123 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        mContext = this;
        setTitle("Contact");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Button btGotAQues = (Button)findViewById(R.id.btGotAQues);
        btGotAQues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showAlert();
            }
        });

        TextView tvCallOne = (TextView)findViewById(R.id.tvCallOne);
        TextView tvCallTwo = (TextView)findViewById(R.id.tvCallTwo);
        // ORing in the underline flag adds the underline and keeps whatever paint flags the layout
        // already set.
        tvCallOne.setPaintFlags(tvCallOne.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvCallTwo.setPaintFlags(tvCallTwo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvCallOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobileNumber = firstNumber;
                // Because firstNumber is set inline and never reassigned here, a call intent is
                // always built for it.
                if (!mobileNumber.equals(null) && !mobileNumber.isEmpty()) {
                    Intent intent1 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobileNumber));
                    // Permission is checked on every tap, so after the user grants it the next tap
                    // goes straight to startActivity.
                    if (ContextCompat.checkSelfPermission(mContext,
                            Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {

                        // ACTION_CALL dials without user confirmation and needs CALL_PHONE, so
                        // without it the method only asks and returns.
                        ActivityCompat.requestPermissions((Activity) mContext,
                                new String[]{Manifest.permission.CALL_PHONE},
                                REQUEST_PHONE_CALL);
                        return;
                    }
                    else {
                        mContext.startActivity(intent1);
                    }
                }
            }
        });
        // Same flow as the first link, using secondNumber.
        tvCallTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobileNumber = secondNumber;
                if (!mobileNumber.equals(null) && !mobileNumber.isEmpty()) {
                    Intent intent1 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobileNumber));
                    if (ContextCompat.checkSelfPermission(mContext,
                            Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions((Activity) mContext,
                                new String[]{Manifest.permission.CALL_PHONE},
                                REQUEST_PHONE_CALL);
                        return;
                    }
                    else {
                        mContext.startActivity(intent1);
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the form dialog from contact_alert each time the button is tapped, so fields start
     * empty apart from the prefilled name.
     */
    private void showAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.contact_alert, null);
        alert.setView(v);
        final AlertDialog alertDialog = alert.create();
        final EditText etName = (EditText) v.findViewById(R.id.etName);
        final EditText etSubject = (EditText) v.findViewById(R.id.etSubject);
        final EditText etMessage = (EditText) v.findViewById(R.id.etMessage);
        // The name defaults to the signed-in user's stored name but stays editable.
        etName.setText(SharedPref.read(OnGoConstants.PREF_USER_NAME, ""));

        Button btSubmit = (Button) v.findViewById(R.id.btSubmit);

        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Fields are checked in order and only the first empty one is reported.
                if (etName.getText().toString().isEmpty()) {
                    OnGoConstants.toast("Please Enter Name", mContext);
                }
                else if (etSubject.getText().toString().isEmpty()) {
                    OnGoConstants.toast("Please Enter Subject", mContext);
                }
                else if (etMessage.getText().toString().isEmpty()) {
                    OnGoConstants.toast("Please Enter Message", mContext);
                }
                else {
                    // With no mobile or Wi-Fi connection nothing happens: no toast is shown and
                    // the dialog stays open with the typed text.
                    if (OnGoConstants.isNetworkAvailable(mContext)) {
                        // The dialog is dismissed before the request starts, so the result toast
                        // appears over the contact screen.
                        alertDialog.dismiss();

                        postJob(etName.getText().toString(), etSubject.getText().toString(), etMessage.getText().toString());
                    }

                }


            }
        });

        alertDialog.show();

    }

    /**
     * Sends every value in the query string and passes null as APICall's first argument, unlike
     * ChnagePassword, which passes a separate parameter string. Each value is URL-encoded, so a
     * subject "Late pickup" travels as "Late+pickup" and an "&" in a message cannot split the
     * query.
     */
    private void postJob(String name, String subject, String message) {

        String urlParms;
        try {
            // The email is not asked for in the form; it comes from PREF_USER_EMAIL.
            urlParms = GetApis.getBaseUrl(mContext) + "/mobileapi/contact.php?name=" + URLEncoder.encode(name, "UTF-8") + "&subject=" + URLEncoder.encode(subject, "UTF-8") + "&email=" + URLEncoder.encode(SharedPref.read("PREF_USER_EMAIL", ""), "UTF-8") + "&message=" + URLEncoder.encode(message, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        new APICall(null, urlParms, mContext, new APICall.APIRespose() {

            @Override
            public void onResponse(String result) {

                if (result != null && !result.isEmpty()) {
                    try {
                        JSONObject jObj = new JSONObject(result);

                        if (jObj.has("success")) {
                            // Only a "success" value of "1", ignoring case, counts as sent. Any
                            // other reply, including a missing key, bad JSON or an empty result,
                            // shows the same retry message.
                            if ((jObj.getString("success")).equalsIgnoreCase("1")) {

                                OnGoConstants.toast("Sent Successfully", mContext);
                                // Closing the contact screen after a successful send returns the
                                // user to the previous screen.
                                finish();
                            } else {

                                OnGoConstants.toast("Internal Server Problem Please try again", mContext);
                            }

                        } else {
                            OnGoConstants.toast("Internal Server Problem Please try again", mContext);
                        }
                        Log.i("??", ">>");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        OnGoConstants.toast("Internal Server Problem Please try again", mContext);
                    }
                } else {
                    OnGoConstants.toast("Internal Server Problem Please try again", mContext);
                }
            }
        }).execute();
    }


}
