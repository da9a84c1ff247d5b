/*
 * Collects registration details, checks them in a fixed order and sends them as query parameters
 * on the registration URL, with the password passed to APICall separately as a pwd= string.
 * Tapping the address field opens the Places autocomplete picker, whose result fills the address
 * text and the latitude and longitude strings sent with the request. A success response stores the
 * returned profile in SharedPref and opens LoginActivity with the FromReg extra, which makes that
 * screen ask for an OTP. Gender is tracked from the radio group and starts as Male.
 */
package com.login;

import android.app.Activity;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.utils.GetApis;
import com.utils.OnGoConstants;
import com.utils.SharedPref;
import com.utils.Validator;
import com.briratix.R;
import com.evbevex.APICall;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SignUpActivity extends AppCompatActivity {

    Context mContext;
    EditText etName;
    EditText etEmail;
    EditText etMobileNumber;
    EditText etAddress;
    EditText etCompany;
    EditText etPassword;
    EditText etAltMobileNumber;
    EditText etConfirmPassword;
    /**
     * Holds the label of the checked radio button, so that text is what gets sent; Male is used
     * until the selection changes.
     */
    private String selectedGender="Male";

    /**
     * Set only when a place is picked in onActivityResult; until then they stay null.
     */
    private String latitude;
    private String longitude;
    /**
     * Ties the autocomplete result in onActivityResult back to the picker launched from the
     * address field.
     */
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE_FROM = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        mContext=this;
        setTitle("Sign Up");
        // The up arrow shown here is handled in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        etName=(EditText)findViewById(R.id.etName);
        etEmail=(EditText)findViewById(R.id.etEmail);
        etMobileNumber=(EditText)findViewById(R.id.etMobileNumber);
        etAddress=(EditText)findViewById(R.id.etAddress);
        etCompany=(EditText)findViewById(R.id.etCompany);
        etPassword=(EditText)findViewById(R.id.etPassword);
        etAltMobileNumber=(EditText)findViewById(R.id.etAltMobileNumber);
        etConfirmPassword=(EditText)findViewById(R.id.etConfirmPassword);


        // If the user types an address instead of picking one, latitude and longitude are not
        // updated by that text.
        etAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Both Play services exceptions are caught with no action, so when the picker
                    // cannot be built the tap has no visible effect.
                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                            .build(((Activity) mContext));
                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE_FROM);

                } catch (GooglePlayServicesRepairableException e) {

                } catch (GooglePlayServicesNotAvailableException e) {

                }
            }
        });

        Button btRegister=(Button)findViewById(R.id.btRegister);
        RadioGroup radioSex = (RadioGroup)findViewById(R.id.radioSex);
        btRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkValidation();
            }
        });

        radioSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The checked ID is looked up in the whole layout, and that button's label becomes
                // the gender sent on registration.
                RadioButton rb=(RadioButton)findViewById(checkedId);
                selectedGender=(String) rb.getText();
            }
        });
    }


    //fETCH ADDRESS
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick leaves the address text and the coordinates as they were.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE_FROM) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(mContext, data);


                etAddress.setText(place.getAddress());
                LatLng fromLatNg = place.getLatLng();
                // Coordinates are kept as decimal strings, so a latitude of 12.97 is later
                // appended as latitude=12.97 without encoding.
                latitude=String.valueOf(fromLatNg.latitude);
                longitude=String.valueOf(fromLatNg.longitude);

            }
        }

    }

    /**
     * Checks stop at the first failure and show one toast. Every required field is tested for
     * emptiness before any format check, so a blank form reports the name first and a bad email is
     * reported before a bad mobile number or a password mismatch. Company is never checked and may
     * be sent empty.
     */
    private void checkValidation() {
        if (etName.getText().toString().isEmpty())
            OnGoConstants.toast("Please Enter Name",mContext);
        else if (etEmail.getText().toString().isEmpty())
            OnGoConstants.toast("Please Enter Email",mContext);
        else if (etMobileNumber.getText().toString().isEmpty())
            OnGoConstants.toast("Please Enter Mobile Number",mContext);
        else if (etAltMobileNumber.getText().toString().isEmpty())
            OnGoConstants.toast("Please Enter Alternate Mobile Number",mContext);
        else if (etAddress.getText().toString().isEmpty())
            OnGoConstants.toast("Please Enter Address",mContext);
        else if (etPassword.getText().toString().isEmpty())
            OnGoConstants.toast("Please Enter Password",mContext);
        else if (etConfirmPassword.getText().toString().isEmpty())
            OnGoConstants.toast("Please Enter Confirm Password",mContext);
        else if (!Validator.emailValidate(etEmail.getText().toString()))
            OnGoConstants.toast("Please Enter Valid Email",mContext);
        else if (!Validator.phoneValidate(etMobileNumber.getText().toString()))
            OnGoConstants.toast("Please Enter Valid Mobile",mContext);
        else if (!etPassword.getText().toString().equals(etConfirmPassword.getText().toString()))
            OnGoConstants.toast("Passwords do not match",mContext);
        else
            postRegistration();

    }

    /**
     * Builds and sends the request only when the network is available; otherwise only the
     * no-internet toast appears.
     */
    private void postRegistration() {

        if (OnGoConstants.isNetworkAvailable(mContext)) {

            StringBuilder url = new StringBuilder();
            url.append(GetApis.getBaseUrl(mContext));
            url.append(GetApis.getRegistrationUrl(mContext));
            String password;
            try {
                // Text fields are percent-encoded, for example Main St, Pune becomes
                // Main+St%2C+Pune; the first parameter has no ampersand, since name= follows the
                // registration URL directly.
                url.append("name=" + URLEncoder.encode(etName.getText().toString(), "UTF-8"));
                url.append("&mobile=" + URLEncoder.encode(etMobileNumber.getText().toString(), "UTF-8"));
                url.append("&emno=" + URLEncoder.encode(etAltMobileNumber.getText().toString(), "UTF-8"));
                url.append("&email=" + URLEncoder.encode(etEmail.getText().toString(), "UTF-8"));
                url.append("&company=" + URLEncoder.encode(etCompany.getText().toString(), "UTF-8"));
                // Gender and both coordinates are appended as they are, without encoding.
                url.append("&gender=" + selectedGender);
                url.append("&latitude=" + latitude);
                url.append("&longitude=" + longitude);
                url.append("&address=" + URLEncoder.encode(etAddress.getText().toString(), "UTF-8"));
                url.append("&source=Mobile");

                // The password stays out of the URL and goes to APICall as a separate pwd= string,
                // just as in LoginActivity.
                password = "pwd=" + URLEncoder.encode(etPassword.getText().toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return;
            }


            APICall apiCall = new APICall(password, url.toString(), mContext, new APICall.APIRespose() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                public void onResponse(String result) {
                    // Unlike login, a null or empty response shows no message here.
                    if (result != null && !result.isEmpty()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("success")) {
                                // Success is the string 1, compared ignoring case; any other value
                                // shows the server's message when one is present.
                                if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                                    // A missing key makes getString throw, which skips the
                                    // remaining writes, the message and the move to login, and
                                    // shows the generic toast instead.
                                    SharedPref.write("PREF_USER_ID",jsonObject.getString("id"));
                                    SharedPref.write("PREF_USER_ADDRESS",jsonObject.getString("address"));
                                    SharedPref.write("PREF_USER_COMPANY",jsonObject.getString("company"));
                                    SharedPref.write("PREF_USER_EMAIL",jsonObject.getString("email"));
                                    SharedPref.write("PREF_USER_GENDER",jsonObject.getString("gender"));
                                    SharedPref.write("PREF_USER_MOBILE",jsonObject.getString("mobile"));
                                    SharedPref.write("PREF_USER_NAME",jsonObject.getString("name"));
                                    SharedPref.write("PREF_USER_ALT_MOBILE",jsonObject.getString("emno"));
                                    // The logged-in flag is set here even though the next screen
                                    // is the login screen.
                                    SharedPref.write("PREF_LOGGED_IN",true);

                                    OnGoConstants.toast(jsonObject.getString("message"),mContext);
                                    Intent intent=new Intent(mContext,LoginActivity.class);
                                    // Only the presence of this extra matters, because
                                    // LoginActivity checks it against null and then asks for an
                                    // OTP instead of a password.
                                    intent.putExtra("FromReg","Ok");
                                    // This activity is not finished, so Back from the login screen
                                    // returns to the filled-in form.
                                    startActivity(intent);

                                } else {
                                    if (jsonObject.has("message")) {
                                        OnGoConstants.toast(jsonObject.getString("message"),mContext);
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            OnGoConstants.toast("Something went wrong please try again later", mContext);
                        }
                    }
                }
            });

            apiCall.execute();
        } else {
            OnGoConstants.toast(getResources().getString(R.string.internet_not_available),mContext);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // There is no break, but this is the last case, so after finishing it simply continues
            // to the super call.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
