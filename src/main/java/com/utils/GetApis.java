/*
 * Builds server addresses: the base URL comes from the server_url string resource, and the other
 * methods return fixed relative paths that callers append to that base.
 */
package com.utils;

import android.content.Context;

import com.briratix.R;

public class GetApis {

    /**
     * The base URL can be changed per build through resources. The other getters ignore their
     * Context and return constant paths that end in "?", ready for query parameters.
     */
    public static String getBaseUrl(Context mContext) {
        return mContext.getResources().getString(R.string.server_url);
    }

    public static String getRegistrationUrl(Context mContext) {
        return "/mobileapi/reg.php?";
    }

    public static String getLoginUrl(Context mContext) {
        return "/mobileapi/log.php?";
    }

    public static String getHistoryUrl(Context mContext) {
        return "/mobileapi/history.php?";
    }

}
