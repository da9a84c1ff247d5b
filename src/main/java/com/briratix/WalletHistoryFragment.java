/*
 * Shows one direction of wallet history, chosen by the "type" string in the fragment arguments.
 * onCreateView reads that argument, finds the views and starts an asynchronous request. The
 * callback parses the array under "amount paid" or "amount added" and hands it to
 * WalletHistoryAdapter, which binds rows with the same type. A missing or empty array shows the
 * no-data label instead.
 */
package com.briratix;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.utils.SharedPref;
import com.evbevex.WSResponnse;
import com.evbevex.WebServices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletHistoryFragment extends Fragment {


    Context mContext;
    RecyclerView hisRecyclerTrans;
    String type;
    TextView tvNoData;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View convertView = inflater.inflate(R.layout.fragment_wallet_history, container, false);
        mContext=getActivity();
        // The fragment needs arguments holding a "type" string. Without them this line fails, and
        // a null type would fail later at the equalsIgnoreCase calls.
        type=getArguments().getString("type");
        tvNoData = convertView.findViewById(R.id.tvNoData);
        hisRecyclerTrans = convertView.findViewById(R.id.hisRecyclerTrans);
        // The views are looked up first because the response callback uses tvNoData and
        // hisRecyclerTrans.
        loadWalletHistory();
        return convertView;
    }

    private void loadWalletHistory() {

        // "paid", in any case, calls GET_PAID_API. Every other value calls GET_ADD_API. Both send
        // the stored user id as "gid".
        if(type.equalsIgnoreCase("paid")){
            WebServices ws = new WebServices(mContext);
            RequestParams params = new RequestParams();
            params.put("gid", SharedPref.read("PREF_USER_ID", ""));
            ws.invokeWebService(params, "GET_PAID_API", new WSResponnse() {
                @Override
                public void onResponse(boolean status, String response) {

                    // In the paid branch, a failed status or an empty body changes nothing on
                    // screen: no list and no no-data label.
                    if (status) {
                        if (response != null && !response.isEmpty()) {
                            JSONObject jObj = null;
                            try {
                                jObj = new JSONObject(response);
                                JSONArray jArray = null;
                                // type is the same value that chose this branch, so this check
                                // reads "amount paid" unless onCreateView has since reassigned the
                                // field.
                                if(type.equalsIgnoreCase("paid")){
                                    if(jObj.has("amount paid")){
                                        jArray = jObj.getJSONArray("amount paid");
                                    }
                                }else {
                                    if(jObj.has("amount added")){
                                        jArray = jObj.getJSONArray("amount added");
                                    }
                                }
                                // A missing or empty array sets no adapter and shows the no-data
                                // label.
                                if (jArray != null && jArray.length() > 0) {
                                    loadDataToAdapter(jArray);
                                } else {
                                    tvNoData.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                // A malformed response is only logged and leaves the screen blank,
                                // without the no-data label.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }else {
            WebServices ws = new WebServices(mContext);
            RequestParams params = new RequestParams();
            params.put("gid", SharedPref.read("PREF_USER_ID", ""));
            ws.invokeWebService(params, "GET_ADD_API", new WSResponnse() {
                @Override
                public void onResponse(boolean status, String response) {

                    // A failed status in the add branch also leaves the screen unchanged.
                    if (status) {
                        if (response != null && !response.isEmpty()) {
                            JSONObject jObj = null;
                            try {
                                jObj = new JSONObject(response);
                                JSONArray jArray = null;
                                // Here type is not "paid", so the array normally comes from
                                // "amount added".
                                if(type.equalsIgnoreCase("paid")){
                                    if(jObj.has("amount paid")){
                                        jArray = jObj.getJSONArray("amount paid");
                                    }
                                }else {
                                    if(jObj.has("amount added")){
                                        jArray = jObj.getJSONArray("amount added");
                                    }
                                }
                                if (jArray != null && jArray.length() > 0) {
                                    loadDataToAdapter(jArray);
                                } else {
                                    tvNoData.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else {
                            // The add request also shows the no-data label when it succeeds with
                            // an empty body.
                            tvNoData.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

        }

    }

    /**
     * Each call builds a new adapter and a vertical, non-reversed layout manager. The adapter gets
     * this fragment's type, so its field names match the array that was loaded.
     */
    private void loadDataToAdapter(JSONArray jArray) {
        WalletHistoryAdapter walletHistoryAdapter = new WalletHistoryAdapter(mContext,jArray,type);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        hisRecyclerTrans.setLayoutManager(linearLayoutManager);
        hisRecyclerTrans.setAdapter(walletHistoryAdapter);

    }
}
