/*
 * Shows the signed-in user's booking history, fetched from the server when the view is created and
 * on each swipe-to-refresh. A response must contain both the History and picdrop arrays, which go
 * together to HistoryAdapter to be read by the same position. Each successful load replaces the
 * adapter. A missing key, an empty History or an empty response clears the list and shows the
 * no-data label.
 */
package com;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.utils.GetApis;
import com.utils.OnGoConstants;
import com.utils.SharedPref;
import com.briratix.R;
import com.evbevex.APICall;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends Fragment {

    RecyclerView hisRecycler;
    TextView tvNoData;
    Context mContext;
    SwipeRefreshLayout swipe;

    private JSONArray jArray,jArrayPic;
    SearchView searchView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_history, container, false);

        // The host Activity is used as the context; HistoryAdapter later casts it to Activity.
        mContext = getActivity();

        tvNoData = (TextView) convertView.findViewById(R.id.tvNoData);
        hisRecycler = (RecyclerView) convertView.findViewById(R.id.hisRecycler);
        swipe = (SwipeRefreshLayout) convertView.findViewById(R.id.swipe);

        searchView = (SearchView) convertView.findViewById(R.id.searchView);

        // A pull-to-refresh simply repeats the same fetch.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHistory();
            }
        });

        getHistory();

        return convertView;
    }

    private void getHistory() {

        // When offline a toast appears and the refresh spinner stops; the list is left as it was.
        if (OnGoConstants.isNetworkAvailable(mContext)) {
            // The URL joins the base address, the history path and the stored user id as cid.
            String urlParams = GetApis.getBaseUrl(mContext) + GetApis.getHistoryUrl(mContext) + "cid=" + SharedPref.read("PREF_USER_ID", "");

            APICall apiCall = new APICall(null, urlParams, mContext, new APICall.APIRespose() {
                @Override
                public void onResponse(String result) {

                    // Stops the spinner before parsing so it ends on every response path,
                    // including a parse failure.
                    if (swipe.isRefreshing()) {
                        swipe.setRefreshing(false);
                    }

                    if (result != null && !result.isEmpty()) {

                        try {

                            JSONObject jObj = new JSONObject(result);

                            // Both keys are required. Only History's length decides between the
                            // list and the empty state; picdrop's length is not checked.
                            if (jObj.has("History")&&jObj.has("picdrop")) {

                                jArray = jObj.getJSONArray("History");
                                jArrayPic = jObj.getJSONArray("picdrop");


                                if (jArray.length() > 0) {
                                    loadDataToAdapter(jArray,jArrayPic);
                                } else {
                                    hisRecycler.setAdapter(null);
                                    tvNoData.setVisibility(View.VISIBLE);
                                }

                            } else {
                                hisRecycler.setAdapter(null);
                                tvNoData.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            // A parse error leaves the previous list and label as they were.
                            e.printStackTrace();
                        }
                    } else {
                        hisRecycler.setAdapter(null);
                        tvNoData.setVisibility(View.VISIBLE);
                    }
                }
            });

            apiCall.execute();
        } else {
            swipe.setRefreshing(false);
            OnGoConstants.toast(getResources().getString(R.string.internet_not_available), mContext);
        }
    }

    private void loadDataToAdapter(JSONArray jArray,JSONArray jArrayPic) {

        // A new adapter and layout manager are built on every load instead of updating the old
        // adapter.
        HistoryAdapter historyAdapter = new HistoryAdapter(mContext, jArray,jArrayPic);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        hisRecycler.setLayoutManager(linearLayoutManager);
        hisRecycler.setAdapter(historyAdapter);
        // Hides the label that an earlier empty result may have shown.
        tvNoData.setVisibility(View.GONE);
    }
}
