/*
 * Shows a pull-to-refresh list of packages fetched from the server, in the mode given by the
 * "PkType" argument: "Packages" loads every offered package, and any other value loads the current
 * user's purchased ones. onCreateView reads the argument and wires the refresh listener before the
 * first fetch. Each response stops the spinner and either builds a new PackagesAdapter through
 * setAdapter or shows the no-data text.
 */
package com;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.utils.GetApis;
import com.utils.SharedPref;
import com.briratix.R;
import com.evbevex.APICall;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackagesFragment extends Fragment {
    Context mContext;
    RecyclerView rcPackages;
    TextView tvNoData;
    SwipeRefreshLayout swipe;
    /**
     * Set from the fragment arguments in onCreateView, before the first call to
     * getPackagesFromServer reads it to pick the URL.
     */
    String pkType = "";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_packages, container, false);
        mContext = getActivity();
        rcPackages = (RecyclerView) convertView.findViewById(R.id.rcPackages);
        tvNoData = (TextView) convertView.findViewById(R.id.tvNoData);
        swipe = (SwipeRefreshLayout) convertView.findViewById(R.id.swipe);

        TextView tvPackType = (TextView) convertView.findViewById(R.id.tvPackType);
        // The fragment must be created with arguments holding "PkType"; otherwise getArguments or
        // the equalsIgnoreCase call below throws.
        pkType = getArguments().getString("PkType");

        if (pkType.equalsIgnoreCase("Packages")) {
            tvPackType.setText("All Packages");
        } else {
            tvPackType.setText("Your Packages");
        }

        swipe.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getPackagesFromServer();
                    }
                }
        );
        // The first load runs without the spinner showing, so isRefreshing is false when its
        // response arrives.
        getPackagesFromServer();
        return convertView;
    }

    private void getPackagesFromServer() {
        String urlParams;

        if (pkType.equalsIgnoreCase("Packages")) {
            urlParams = GetApis.getBaseUrl(mContext) + "/mobileapi/package.php";
        } else {
            // The user id comes from shared preferences and falls back to an empty string.
            urlParams = GetApis.getBaseUrl(mContext) + "/mobileapi/purchasedpackage.php?&cid=" + SharedPref.read("PREF_USER_ID", "");
        }

        APICall apiCall = new APICall(null, urlParams, mContext, new APICall.APIRespose() {
            @Override
            public void onResponse(String s) {
                // The spinner is stopped on every response, including failures, so a pull to
                // refresh always ends.
                if (swipe.isRefreshing()) {
                    swipe.setRefreshing(false);
                }
                if (s != null && !s.isEmpty()) {
                    try {
                        JSONObject jObj = new JSONObject(s);
                        // A reply without a "package" key changes nothing, so the previous list
                        // and no-data state stay as they were.
                        if (jObj.has("package")) {
                            JSONArray jArray = jObj.getJSONArray("package");
                            if (jArray.length() > 0) {
                                setAdapter(jArray);
                            } else {
                                tvNoData.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        tvNoData.setVisibility(View.VISIBLE);
                    }
                } else {
                    tvNoData.setVisibility(View.VISIBLE);
                }
            }
        });
        apiCall.execute();
    }

    private void setAdapter(JSONArray jArray) {
        // Each fetch builds a new adapter and layout manager, which replace the old list entirely
        // with the new array.
        PackagesAdapter packagesAdapter = new PackagesAdapter(mContext, jArray,pkType);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        rcPackages.setLayoutManager(linearLayoutManager);
        rcPackages.setAdapter(packagesAdapter);
        // Hiding the text here clears a no-data message left by an earlier failed fetch.
        tvNoData.setVisibility(View.GONE);
    }
}
