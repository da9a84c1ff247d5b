/*
 * Holds static helpers and shared state used across the app's screens. These include preference
 * key names, a long toast with larger text, and a single app-wide progress dialog. It also covers
 * a one-shot GPS settings check, a future-only date picker, logout preference clearing and
 * password hashing. It also has a network check and string conversions between the picker's long
 * date form, the server's yyyy-MM-dd form and 12-hour time. showCalander produces dates in the
 * same "EEEE dd MMMM yyyy" pattern that convertDateLocalToServer parses, so the two must keep
 * matching patterns. All formatting uses the JVM default locale, which checkSetLocale may reset.
 */
package com.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Base64;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.briratix.R;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.json.JSONArray;

public class OnGoConstants {


    /**
     * One static dialog serves every screen. showProgress replaces it and hideProgress dismisses
     * it, so at most one is tracked at a time, and it keeps a reference to the Context it was
     * built with.
     */
    private static ProgressDialog mProgressDialog;
    public static String FROM_LAT = "FROM_LAT";
    public static String FROM_LNG = "FROM_LNG";
    public static String TO_LAT = "TO_LAT";
    public static String TO_LNG = "TO_LNG";
    public static boolean MAP_ACTIVITY_ZOOMED = false;

    /**
     * Each key's value equals its name. These keys are the names read through SharedPref and
     * removed in removeLoginPreferences.
     */
    public static final String PREF_NAME = "PREF_NAME";
    public static final String PREF_LOGGED_IN = "PREF_LOGGED_IN";
    public static final String PREF_FIRST_TIME = "PREF_FIRST_TIME";
    public static final String PREF_USER_ID = "PREF_USER_ID";
    public static final String PREF_USER_EMAIL = "PREF_USER_EMAIL";
    public static final String PREF_USER_NAME = "PREF_USER_NAME";
    public static final String PREF_USER_MOBILE = "PREF_USER_MOBILE";
    public static final String PREF_USER_ALT_MOBILE = "PREF_USER_ALT_MOBILE";
    public static final String PREF_USER_ADDRESS = "PREF_USER_ADDRESS";
    public static final String PREF_USER_GENDER = "PREF_USER_GENDER";
    public static final String PREF_WALLET_AMOUNT = "PREF_WALLET_AMOUNT";
    public static final String PREF_USER_ALT_EMAIL = "PREF_USER_ALT_EMAIL";
    public static final String PREF_USER_PASSWORD = "PREF_USER_PASSWORD";
    public static final String PREF_USER_COMPANY = "PREF_USER_COMPANY";
    public static final String GMAP_GET_ETA = "GMAP_GET_ETA";
    public static final String GET_ADD_API = "GET_ADD_API";
    public static final String GET_PAID_API = "GET_PAID_API";
    public static final String GET_PACKAGE_PURCHASED = "GET_PACKAGE_PURCHASED";

    /**
     * Static and overwritten on every turnGPSOn call; the onConnected callback reads the static
     * client, so it uses whichever client was built most recently.
     */
    private static GoogleApiClient client = null;
    private static LocationRequest request = null;
    public static JSONArray PICKUP_JSON = new JSONArray();

    /**
     * Shows a long toast and tries to enlarge its text by assuming the default toast view is a
     * LinearLayout whose first child is a TextView. If that cast or lookup throws, the exception
     * is swallowed and the finally block still shows the toast at its default size.
     */
    public static void toast(String msg, Context ctx) {

        Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_LONG);
        try {
            LinearLayout llView = (LinearLayout) toast.getView();
            TextView tvToast = (TextView) llView.getChildAt(0);

            // The single-argument setTextSize takes scaled pixels, so 16 follows the user's
            // font-size setting.
            tvToast.setTextSize(16);
            toast.show();
        } catch (Exception e) {

        } finally {
            toast.show();
        }

    }



    /**
     * Builds a high-accuracy request for one update that expires after 30000 ms, connects a
     * location client and checks the device's location settings against that request. When
     * settings need changing and showDialog is true, the system resolution dialog is started and
     * its outcome is delivered to the activity's onActivityResult with request code 1338. Every
     * other status code falls through the switch and is ignored.
     */
    public static void turnGPSOn(final Activity activity, final SharedPreferences.Editor mPrefEditor,  final boolean showDialog) {
        request = new LocationRequest()
                .setNumUpdates(1)
                .setExpirationDuration(30000)
                .setInterval(1000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        client = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnectionSuspended(int i) {

                    }

                    @Override
                    public void onConnected(Bundle bundle) {
                        try {
                            // Updates are requested only inside onConnected because the fused
                            // provider needs a connected client. Any exception here, such as a
                            // missing location permission, is swallowed.
                            LocationServices.FusedLocationApi.requestLocationUpdates(client, request, new LocationListener() {
                                @Override
                                public void onLocationChanged(Location location) {
                                    if (location !=  null) {
                                        double latitude = location.getLatitude();
                                        double longitude = location.getLongitude();
                                        if (latitude != 0 && longitude != 0 && mPrefEditor != null) {

                                        }
                                    }
                                }
                            });
                        } catch (Exception e) {

                        }
                    }
                })
                .build();

        if(client != null && !client.isConnected()){
            client.connect();
        }

        LocationSettingsRequest.Builder b = new LocationSettingsRequest.Builder().addLocationRequest(request);
        final PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(client, b.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult res) {
                switch (res.getStatus().getStatusCode()) {
                    // Only RESOLUTION_REQUIRED is handled, because that is the status for which
                    // the user can fix settings through a dialog.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        if (showDialog) {
                            try {
                                res.getStatus().startResolutionForResult(activity, 1338);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        });


    }


    /**
     * Does nothing when no dialog exists or it is already hidden, so it can be called freely, as
     * showProgress does first.
     */
    public static void hideProgress(Context mContext) {

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                mProgressDialog.dismiss();
            }

        }
    }



    /**
     * Matches ignoring case, so "MALE" gives maleph. Any other value, such as "Other", gives
     * otherph. strGender must not be null because equalsIgnoreCase is called on it.
     */
    public static int getDrawableGender(String strGender) {
        int drawable_gender = R.drawable.otherph;

        if (strGender.equalsIgnoreCase("Male"))
            drawable_gender = R.drawable.maleph;
        else if (strGender.equalsIgnoreCase("Female"))
            drawable_gender = R.drawable.femaleph;

        return drawable_gender;
    }

    /**
     * Changes only the JVM default locale, and only when the configured language is empty or the
     * literal text "null". The resource configuration itself is left as it is.
     */
    public static void checkSetLocale(Context mContext) {
        Locale locale = mContext.getResources().getConfiguration().locale;
        String strLang = locale.getLanguage();
        if (strLang.isEmpty() || strLang.equals("null")) {
            Locale.setDefault(new Locale("en", "US"));
        }

    }

    /**
     * val sets whether Back or an outside tap can cancel the dialog.
     */
    public static void showProgress(Context mContext, Boolean val, String message) {
        // One field holds the dialog, so one that is already showing is closed before its place is taken.
        hideProgress(mContext);
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setCancelable(val);
        mProgressDialog.setMessage(message);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }

    }


    /**
     * Receives the chosen date in "EEEE dd MMMM yyyy" form, or "" when the pick was rejected.
     */
    public interface DatePickerInterface {
        void datePickerInterface(String selectedDate);
    }

    /**
     * Opens a date picker on today with earlier days disabled and reports the pick through the
     * callback. Day and month names come from the default locale, which is why checkSetLocale runs
     * first.
     */
    public static void showCalander(final Context mContext, final DatePickerInterface datePickerInterface) {

        checkSetLocale(mContext);

        final SimpleDateFormat formatNew = new SimpleDateFormat("EEEE dd MMMM yyyy");
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                Calendar dateCheck = Calendar.getInstance();
                dateCheck.set(year, monthOfYear, dayOfMonth);
                SimpleDateFormat formatterCheck = new SimpleDateFormat("MM/dd/yyyy");
                String strDate = formatNew.format(dateCheck.getTime());
                // Both dates go through format and parse so the time of day is dropped. Today's
                // midnight is then not before today's midnight, which means today is accepted and
                // only earlier days are rejected.
                String strCurDate = formatNew.format(new Date());

                Date newDate = null, curDate = null;
                try {
                    newDate = formatNew.parse(strDate);
                    curDate = formatNew.parse(strCurDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (newDate != null) {
                    if (!newDate.before(curDate)) {
                        datePickerInterface.datePickerInterface(strDate);
                    } else {
                        // A rejected pick still calls back, with "", so the caller can clear any
                        // earlier choice before the toast appears.
                        datePickerInterface.datePickerInterface("");
                        toast("Please select a valid date", mContext);

                    }
                }

            }
        }, mYear, mMonth, mDay);

        // Earlier days are blocked in the picker itself, and the check in onDateSet acts as a
        // second guard.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        datePickerDialog.show();


    }

    /**
     * Removes the signed-in user's profile, wallet and password entries in one edit. commit writes
     * them synchronously, so the removals are on disk when the method returns.
     */
    public static void removeLoginPreferences(SharedPreferences.Editor mPrefEdit) {
        mPrefEdit.remove(OnGoConstants.PREF_USER_MOBILE);
        mPrefEdit.remove(OnGoConstants.PREF_USER_NAME);
        mPrefEdit.remove(OnGoConstants.PREF_USER_GENDER);
        mPrefEdit.remove(OnGoConstants.PREF_USER_EMAIL);
        mPrefEdit.remove(OnGoConstants.PREF_USER_COMPANY);
        mPrefEdit.remove(OnGoConstants.PREF_USER_ADDRESS);
        mPrefEdit.remove(OnGoConstants.PREF_USER_ID);
        mPrefEdit.remove(OnGoConstants.PREF_WALLET_AMOUNT);
        mPrefEdit.remove(OnGoConstants.PREF_USER_PASSWORD);
        mPrefEdit.remove(OnGoConstants.PREF_USER_ALT_EMAIL);
        mPrefEdit.commit();
    }

    /**
     * What PREF_USER_PASSWORD keeps instead of the password: its PBKDF2 digest, salted with the
     * account's mobile number, against which the current password is checked.
     */
    public static String hashPassword(String password, String mobile) {
        try {
            // PBKDF2 with HMAC-SHA256, 10000 iterations and a 256-bit output. The same password
            // and mobile always give the same digest, which is what lets ChnagePassword compare
            // with equals.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), mobile.getBytes(StandardCharsets.UTF_8), 10000, 256);
            // The 32-byte key Base64-encodes to 44 characters, and NO_WRAP keeps them on one line
            // so the stored string compares exactly.
            return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // A missing algorithm is rethrown unchecked, so callers need no try block but will
            // crash if the platform lacks it.
            throw new IllegalStateException(e);
        }
    }


    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // either info may be null on devices without that radio
        NetworkInfo mobileInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only mobile data and Wi-Fi are consulted, and a network counts only when its state is
        // CONNECTED; connecting or other transports give false.
        return (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED)
                || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED);
    }



    /**
     * Turns the picker's long form into yyyy-MM-dd for the server. Day and month names are read in
     * the default locale, and any text that does not parse gives "".
     */
    public static String convertDateLocalToServer(String  inputDate){

        String convertedString = "";

        try {
            SimpleDateFormat formatNew = new SimpleDateFormat("EEEE dd MMMM yyyy");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date myDate = formatNew.parse(inputDate);
            convertedString = format.format(myDate);
        } catch (ParseException exp) {
            exp.printStackTrace();
        }


        return convertedString;
    }
    /**
     * Turns 24-hour "HH:mm:ss" text into 12-hour form, so "18:30:00" becomes "06:30 PM", with the
     * AM/PM marker taken from the default locale. Any failure, including null input, gives "".
     */
    public static String get12HourFormat(String time) {
        String inputPattern = "HH:mm:ss";
        String outputPattern = "hh:mm a";
        SimpleDateFormat inputFormat = null;
        SimpleDateFormat outputFormat = null;
        String convertedString = "";

        try {
            inputFormat = new SimpleDateFormat(inputPattern);
            outputFormat = new SimpleDateFormat(outputPattern);

            Date _24HourDt = inputFormat.parse(time);
            convertedString = outputFormat.format(_24HourDt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertedString;
    }

    /**
     * The reverse of convertDateLocalToServer: it reads yyyy-MM-dd and writes the long "EEEE dd
     * MMMM yyyy" form the picker uses, or "" when the input does not parse.
     */
    public static String convertDateServerToLocal(String inputDate){

        String convertedString = "";

        try {
            SimpleDateFormat formatNew = new SimpleDateFormat("EEEE dd MMMM yyyy");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date myDate = format.parse(inputDate);
            convertedString = formatNew.format(myDate);
        } catch (ParseException exp) {
            exp.printStackTrace();
        }


        return convertedString;
    }


}
