/*
 * Shows a splash layout with the action bar hidden, prepares shared preferences and Firebase, then
 * decides where to go next. With a network connection, a logged-in user first has the wallet
 * amount fetched and stored, and the timed splash starts only from that request's callback. Other
 * users go straight to the timed splash. Without a network, only a toast is shown and the activity
 * stays open. After the wait, the stored flags choose the image pager, the main screen or the
 * login screen.
 */
package com.briratix;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;
import com.login.LoginActivity;
import com.utils.GetApis;
import com.utils.OnGoConstants;
import com.utils.SharedPref;
import com.evbevex.APICall;
import com.brimetor.CustomImagePagerActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        mContext=this;
        ActionBar actionBar=getSupportActionBar();
        actionBar.hide();
        // Must run before any SharedPref.read, since the login check below and the splash thread
        // both read preferences.
        SharedPref.init(getApplicationContext());
        FirebaseApp.initializeApp(getApplicationContext());
        if (OnGoConstants.isNetworkAvailable(mContext)) {
            // An unset login flag reads as false, so a user with no stored state skips the wallet
            // request.
            if(SharedPref.read("PREF_LOGGED_IN", false))
                getWalletAmount();
            else
                 splash();
        } else {
            // There is no retry or navigation in this branch, so the user stays on the splash
            // screen.
            OnGoConstants.toast(getResources().getString(R.string.internet_not_available), mContext);
        }
    }

    private void splash() {
        // Waits 3000 ms off the main thread in 30 steps of 100 ms; an interrupt cuts the wait
        // short, but the finally block still navigates, unless back has closed the splash screen.
        Thread splashTread = new Thread() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            public void run() {
                try {
                    int waited = 0;
                    while (waited < 3000) {
                        Thread.sleep(100);
                        waited += 100;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    if (isFinishing()) {
                        return;
                    }
                    // An unset first-time flag reads as false, so a run with no stored flag opens
                    // the pager with the three widget drawables.
                    boolean isFirstTime= SharedPref.read("PREF_FIRST_TIME",false);
                    if(!isFirstTime)
                    {
                        ArrayList<Integer> integers=new ArrayList<>();
                        integers.add(R.drawable.widget1);
                        integers.add(R.drawable.widget2);
                        integers.add(R.drawable.widget3);
                        Intent intent = new Intent(mContext, CustomImagePagerActivity.class);
                        intent.putIntegerArrayListExtra("Images",integers);
                        startActivity(intent);
                        finish();
                    }else {
                        boolean isLoggedIn=SharedPref.read("PREF_LOGGED_IN",false);
                        if(isLoggedIn)
                        {
                             startActivity(new Intent(mContext,MainActivity.class));
                             // finishAffinity closes every activity in this task, so back from the
                             // main screen cannot return here. The other branches close only the
                             // splash.
                             finishAffinity();
                        }else {
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }

                }
            }
        };
        splashTread.start();
    }

    private void getWalletAmount() {
        // The stored user id is passed as the cid query value, and it is an empty string when none
        // is stored.
        String url= GetApis.getBaseUrl(mContext)+"/mobileapi/showamt.php?cid="+SharedPref.read("PREF_USER_ID","");
        new APICall(null, url, mContext, new APICall.APIRespose() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            public void onResponse(String result) {
                // Every outcome reaches splash(): a usable body, an empty or null result, and a
                // JSON parse error, which is only logged.
                if(result!=null&&!result.isEmpty())
                {
                    try {
                        JSONObject jObj = new JSONObject(result);
                        // A response without "amt" keeps whatever wallet amount was stored before.
                        if(jObj.has("amt"))
                            SharedPref.write("PREF_WALLET_AMOUNT", jObj.getString("amt"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    splash();
                }else{
                    splash();
                }

            }
        }).execute();
    }

}
