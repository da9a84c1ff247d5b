package com.evbevex;

import android.content.Context;
import android.os.AsyncTask;

import com.utils.OnGoConstants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs url (or POSTs params to it) off the main thread while the progress dialog shows, and hands
 * the body to onResponse on the main thread: "" when the call fails, never null.
 */
public class APICall extends AsyncTask<Void, Void, String> {

    public interface APIRespose {
        void onResponse(String result);
    }

    private final String params;
    private final String url;
    private final Context mContext;
    private final APIRespose apiRespose;

    /**
     * params, where given, is the form-encoded body of a POST, so that a password in it stays out
     * of url; with null the call is a GET whose values are already in url.
     */
    public APICall(String params, String url, Context context, APIRespose apiRespose) {
        this.params = params;
        // Callers append typed text and place names as they are, so spaces are escaped here.
        this.url = url.replace(" ", "%20");
        this.mContext = context;
        this.apiRespose = apiRespose;
    }

    @Override
    protected void onPreExecute() {
        OnGoConstants.showProgress(mContext, false, "Please wait...");
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (params != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(params.getBytes("UTF-8"));
                }
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        OnGoConstants.hideProgress(mContext);
        apiRespose.onResponse(result);
    }
}
