/*
 * Tops up the wallet through a web payment page shown inside a WebView. onCreate builds an order
 * id and loads the server's pgRedirect.php with the user id, the "Amount" extra and that id.
 * myWebClient keeps every navigation inside the WebView. Once a page under
 * mobileapi/pgResponse.php finishes loading, callPaymentUrl asks wallet.php for the result of the
 * same order id. Pressing back asks for confirmation before leaving.
 */
package com;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.utils.GetApis;
import com.utils.OnGoConstants;
import com.utils.SharedPref;
import com.briratix.MainActivity;
import com.briratix.R;
import com.evbevex.APICall;

import org.json.JSONException;
import org.json.JSONObject;

public class PaytmPaymentActivity extends AppCompatActivity {


    /**
     * Read from the launching Intent's "Amount" extra and placed in the redirect URL as given.
     */
    private String amount;
    Context mContext;
    ProgressDialog progressDialog, walletProgressDialog;
    WebView webView;
    /**
     * Set once in onCreate and reused by callPaymentUrl, so the wallet check asks about the same
     * order that was sent to the payment page.
     */
    String randomId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm_payment);
        mContext = this;

        webView = (WebView) findViewById(R.id.webView);

        progressDialog = new ProgressDialog(mContext);
        walletProgressDialog = new ProgressDialog(mContext);

        progressDialog.setMessage("Please Wait....");
        walletProgressDialog.setMessage("Please Wait while we are updating wallet....");

        amount = getIntent().getStringExtra("Amount");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new myWebClient());

        // Order id: "VS" followed by a 10-digit random number
        String mtransactionId = "";
        for (int i = 0; i < 10; i++) {
            // Rounding Math.random() * 8941999999 gives a value from 0 to 8941999999; adding
            // 1000000000 keeps it between 1000000000 and 9941999999, so it always has 10 digits.
            // For example, 0.5 gives 4470999999.5, which rounds to 4471000000 and becomes
            // 5471000000.
            mtransactionId = Long.toString(Math.round(Math.random() * 8941999999l) + 1000000000l);
        }
        randomId =  "VS" + mtransactionId;

        String url = GetApis.getBaseUrl(mContext) +
                "/mobileapi/pgRedirect.php?cid=" +
                SharedPref.read("PREF_USER_ID", "") +
                "&amount=" + amount +
                "&orderid=" + randomId;
        // Without a network connection the page is never loaded, and the activity stays open on an
        // empty WebView after the toast.
        if (OnGoConstants.isNetworkAvailable(mContext)) {
            webView.loadUrl(url);
        } else {
            OnGoConstants.toast("Please connect to internet", mContext);
        }
    }

    /**
     * Queries wallet.php by randomId. A parsed reply shows a success or failure toast and then
     * returns to a fresh MainActivity, closing the activities below this one with the same
     * affinity; an empty reply shows a toast and finishes only this activity.
     */
    private void callPaymentUrl(String url) {
        String urlParams = GetApis.getBaseUrl(mContext) +
                "/mobileapi/wallet.php?" +
                "orderid=" + randomId;
        APICall apiCall = new APICall(null, urlParams, mContext, new APICall.APIRespose() {
            @Override
            public void onResponse(String s) {
                walletProgressDialog.dismiss();
                if (s != null && !s.isEmpty()) {
                    try {
                        JSONObject jObj = new JSONObject(s);

                        if (jObj.has("success")) {
                            if (jObj.getString("success").equalsIgnoreCase("1")) {
                                OnGoConstants.toast("Payment Success", mContext);
                            } else {
                                OnGoConstants.toast("Payment un successful", mContext);
                            }

                        } else {
                            OnGoConstants.toast("Payment un successful", mContext);
                        }
                        // This runs on both success and failure once the JSON parses; a
                        // JSONException skips it and leaves this activity open with the WebView
                        // hidden.
                        startActivity(new Intent(mContext, MainActivity.class));
                        finishAffinity();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    OnGoConstants.toast("Payment not successful", mContext);
                    finish();
                }
            }
        });
        apiCall.execute();
    }

    @Override
    public void onBackPressed() {
        final AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
        builder1.setMessage("Do you want to go back and end process...");
        builder1.setCancelable(true);
        builder1.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });

        builder1.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Page loading started

            webView.setWebChromeClient(new WebChromeClient());
            webView.getSettings().setJavaScriptEnabled(true);


        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Page loading finished

            if (url.contains("mobileapi/pgResponse.php")) {
                webView.setVisibility(View.GONE);
                if (OnGoConstants.isNetworkAvailable(mContext)) {
                    callPaymentUrl(url);
                } else {
                    OnGoConstants.toast("Please connect to internet", mContext);
                }

            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in this same WebView and returning true keeps every link and
            // redirect inside the app instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }
}
