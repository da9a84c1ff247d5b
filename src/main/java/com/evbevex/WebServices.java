/*
 * Sends a GET through AsyncHttpClient to the backend base URL plus a page chosen from apiName,
 * with the given params. The outcome goes to the caller's WSResponnse.
 */
package com.evbevex;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.utils.GetApis;
import com.utils.OnGoConstants;

import cz.msebera.android.httpclient.Header;

/**
 * Calls a backend page named by its OnGoConstants key and answers through WSResponnse.
 */
public class WebServices {

    Context mContext;

    public WebServices(Context context) {
        mContext = context;
    }

    public void invokeWebService(RequestParams params, String apiName, final WSResponnse wsResponnse) {
        String page;
        // Only the purchased-package and paid keys are matched; any other apiName falls through to
        // added.php.
        if (apiName.equals(OnGoConstants.GET_PACKAGE_PURCHASED)) {
            page = "/mobileapi/purchasedpackage.php";
        } else if (apiName.equals(OnGoConstants.GET_PAID_API)) {
            page = "/mobileapi/paid.php";
        } else {
            page = "/mobileapi/added.php";
        }
        new AsyncHttpClient().get(GetApis.getBaseUrl(mContext) + page, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                wsResponnse.onResponse(true, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure the caller gets false with the response body, or with the throwable's
                // text when no body came back.
                wsResponnse.onResponse(false, responseString != null ? responseString : String.valueOf(throwable));
            }
        });
    }
}
