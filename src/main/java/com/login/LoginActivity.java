/*
 * Runs the login screen. It checks that a mobile number and a password are entered, or an OTP when
 * the screen is opened after registration, and sends them through APICall. On a success response
 * it copies the returned profile into SharedPref. A second request then fetches the wallet amount
 * using the stored user ID, and only after that does the screen open MainActivity and clear the
 * back stack. The fields are bound once in onCreate and read again inside the asynchronous
 * callbacks, so those callbacks see whatever is typed when the response arrives.
 */
package com.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.utils.GetApis;
import com.utils.OnGoConstants;
import com.utils.SharedPref;
import com.briratix.ForgotPassword;
import com.briratix.MainActivity;
import com.briratix.R;
import com.briratix.WerbViewActivity;
import com.evbevex.APICall;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginActivity extends AppCompatActivity {

    EditText etMobileNumber;
    EditText etEmail;
    TextView tvWithOtp;
    Button btSubmit;
    TextView tvForgotPass;
    TextView tvSignUp;
    Context mContext;
    /**
     * True when the launching intent carries a FromReg extra, which SignUpActivity adds after
     * registering; it switches the second field's hint and its empty-field toast from password to
     * OTP.
     */
    boolean fromReg=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext=this;
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        etMobileNumber=(EditText)findViewById(R.id.etMobileNumber);
        etEmail=(EditText)findViewById(R.id.etEmail);
        tvWithOtp=(TextView)findViewById(R.id.tvWithOtp);
        btSubmit=(Button)findViewById(R.id.btSubmit);
        tvForgotPass=(TextView)findViewById(R.id.tvForgotPass);
        tvSignUp=(TextView)findViewById(R.id.tvSignUp);

        // Any non-null value counts, because the content of the extra is never read.
        if (getIntent().getStringExtra("FromReg") != null) {
            fromReg = true;
        }

        if (fromReg)
            etEmail.setHint("Enter OTP");
        else
            etEmail.setHint("Enter Password");

        // OR-ing in the underline flag keeps whatever paint flags each view already has.
        tvForgotPass.setPaintFlags(tvForgotPass.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvSignUp.setPaintFlags(tvSignUp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvWithOtp.setPaintFlags(tvWithOtp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        tvWithOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,WerbViewActivity.class);
                startActivity(intent);
            }
        });

        tvSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,SignUpActivity.class);
                startActivity(intent);
            }
        });

        tvForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,ForgotPassword.class);
                startActivity(intent);
            }
        });

        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked before validation, so with no network the user sees only
                // the no-internet toast, even if the fields are empty.
                if (OnGoConstants.isNetworkAvailable(mContext)) {

                    // Only emptiness is checked here, so a value made of spaces passes and is sent
                    // as typed.
                    if (etMobileNumber.getText().toString().isEmpty()) {
                        OnGoConstants.toast("Please Enter Mobile Number", mContext);
                    } else if (etEmail.getText().toString().isEmpty()) {
                        if (fromReg)
                            OnGoConstants.toast("Please Enter OTP", mContext);
                        else
                            OnGoConstants.toast("Please Enter Password", mContext);
                    } else {
                        StringBuilder url = new StringBuilder();
                        url.append(GetApis.getBaseUrl(mContext));
                        url.append(GetApis.getLoginUrl(mContext));

                        String password;
                        try {
                            // Both values are percent-encoded, so a number typed as 98765 43210 is
                            // sent as 98765+43210; the password goes into its own pwd= string,
                            // which is handed to APICall instead of being added to the URL.
                            url.append("mobile=" + URLEncoder.encode(etMobileNumber.getText().toString(), "UTF-8"));
                            password = "pwd=" + URLEncoder.encode(etEmail.getText().toString(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            // UTF-8 is a charset every Java platform must support, so this branch
                            // is not expected to run; if it did, no request would be made.
                            return;
                        }

                        APICall apiCall = new APICall(password, url.toString(), mContext, new APICall.APIRespose() {
                            @Override
                            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                            public void onResponse(String result) {
                                try {
                                    // A null or empty body gets the generic retry toast, while a
                                    // JSON body without a success key shows nothing at all.
                                    if (result != null && !result.isEmpty()) {
                                        JSONObject jsonObject = new JSONObject(result);

                                        if (jsonObject.has("success")) {
                                            // Success is the string 1, compared ignoring case; any
                                            // other value falls through to the message branch.
                                            if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                                                // Stores a hash of what the user typed; if every
                                                // getString below succeeds, it is replaced by the
                                                // hash built from the server's pwd and mobile
                                                // fields.
                                                SharedPref.write("PREF_USER_PASSWORD", OnGoConstants.hashPassword(etEmail.getText().toString(), etMobileNumber.getText().toString()));

                                                // Each getString throws JSONException when its key
                                                // is absent. That jumps to the catch below and skips
                                                // the remaining writes, the logged-in flag and the
                                                // wallet request, while writes already done stay
                                                // stored.
                                                SharedPref.write("PREF_USER_ID", jsonObject.getString("id"));
                                                SharedPref.write("PREF_USER_ADDRESS", jsonObject.getString("address"));
                                                SharedPref.write("PREF_USER_COMPANY", jsonObject.getString("company"));
                                                SharedPref.write("PREF_USER_EMAIL", jsonObject.getString("email"));
                                                SharedPref.write("PREF_USER_GENDER", jsonObject.getString("gender"));
                                                SharedPref.write("PREF_USER_MOBILE", jsonObject.getString("mobile"));
                                                SharedPref.write("PREF_USER_NAME", jsonObject.getString("name"));
                                                SharedPref.write("PREF_USER_PASSWORD", OnGoConstants.hashPassword(jsonObject.getString("pwd"), jsonObject.getString("mobile")));
                                                SharedPref.write("PREF_USER_ALT_MOBILE", jsonObject.getString("emno"));
                                                // The alternate email is the only optional profile
                                                // key here.
                                                if (jsonObject.has("alternate email"))
                                                    SharedPref.write("PREF_USER_ALT_EMAIL", jsonObject.getString("alternate email"));

                                                SharedPref.write("PREF_LOGGED_IN", true);

                                                // Must come after the PREF_USER_ID write, because
                                                // getWalletAmount builds its URL from the stored ID
                                                // rather than from the response.
                                                getWalletAmount(jsonObject);

                                            } else {
                                                if (jsonObject.has("message")) {
                                                    OnGoConstants.toast(jsonObject.getString("message"), mContext);
                                                }
                                            }
                                        }
                                    } else {
                                        OnGoConstants.toast("Something went wrong please try again later", mContext);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    OnGoConstants.toast("Something went wrong please try again later", mContext);
                                }

                            }
                        });

                        apiCall.execute();
                    }
                }else {
                    OnGoConstants.toast(getResources().getString(R.string.internet_not_available),mContext);
                }
            }
        });
    }

    /**
     * Fetches the wallet amount for the user who has just logged in and then always moves to
     * MainActivity; the login response is passed in only so its message can be shown once this
     * second call returns.
     */
    private void getWalletAmount(final JSONObject jsonObject) {
        StringBuilder url = new StringBuilder();
        url.append(GetApis.getBaseUrl(mContext));
        url.append("/mobileapi/showamt.php?");
        // The ID read back here is the one written from the login response just before, and it is
        // appended without encoding.
        url.append("cid=" + SharedPref.read("PREF_USER_ID", ""));

        // Null is passed where the login call passes its pwd= string, so this request carries only
        // the URL.
        final APICall apiCall = new APICall(null, url.toString(), mContext, new APICall.APIRespose() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            public void onResponse(String result) {
                if (result != null && !result.isEmpty()) {
                    try {
                        JSONObject jObj=new JSONObject(result);
                        if (jObj.has("amt"))
                            SharedPref.write("PREF_WALLET_AMOUNT",jObj.getString("amt"));
                        // A missing message key throws inside this try after the amount has been
                        // saved, so the toast is skipped but the navigation below still runs.
                        OnGoConstants.toast(jsonObject.getString("message"), mContext);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // finishAffinity closes this activity and the ones below it in the task, so
                    // Back from MainActivity does not return to login.
                    Intent intent=new Intent(mContext,MainActivity.class);
                    startActivity(intent);
                    finishAffinity();

                } else {
                    // An empty or null wallet response still completes the login; only the saved
                    // amount and the toast are skipped.
                    Intent intent=new Intent(mContext,MainActivity.class);
                    startActivity(intent);
                    finishAffinity();
                }
            }
        });

        apiCall.execute();
    }
}
