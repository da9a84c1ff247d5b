/*
 * Lets the user pick one pick-up or drop location from a searchable single-choice list and hands
 * it back to the calling activity as a result. The "Type" extra decides the mode. The pick-up
 * screen lists every "fromloc". Any other screen lists the "toloc" of rows whose "fromloc" equals
 * the "PickupText" extra. Rows come from the shared OnGoConstants.PICKUP_JSON when it already
 * holds data; otherwise loadPicksAndDrops fetches them and stores them there. Both paths dedupe
 * and sort names the same way, and Done returns the last tapped name tagged "Pick" or "Drop".
 */
package com;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.utils.GetApis;
import com.utils.OnGoConstants;
import com.briratix.R;
import com.evbevex.APICall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickAndDropPoints extends AppCompatActivity {

    Context mContext;
    ArrayAdapter<String> adapter;
    ListView listView;
    SearchView searchView;
    private ImageView imgBack;
    TextView tvDone, tvPickUp;
    /**
     * Location rows, each read for "fromloc" and "toloc"; a non-empty array is also what the
     * search listener takes as proof that an adapter exists.
     */
    private JSONArray jArray;
    String isManager;
    private String type;
    String selectedId;
    SwipeRefreshLayout swipe;
    /**
     * Last name tapped in the list; it stays null until a tap, which makes Done show a toast
     * instead of returning.
     */
    String selectedString;
    String lat;
    String lng;
    /**
     * Only used on the drop screen to keep rows whose "fromloc" matches it ignoring case; if the
     * extra is absent it stays null, no row matches and the list is empty.
     */
    String pickupText;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_celebrity_pre_selection);
        mContext = this;

        searchView = (SearchView) findViewById(R.id.searchView);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        searchView.setQueryHint("Search");
        searchView.setIconified(false);


        imgBack = (ImageView) findViewById(R.id.imgBack);
        tvDone = (TextView) findViewById(R.id.tvDone);
        tvPickUp = (TextView) findViewById(R.id.tvPickUp);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
        // Shown as the title and also used as the mode switch: only the text "Select Pick Up
        // Point" (any case) gives pick-up mode, anything else gives drop mode.
        type = getIntent().getStringExtra("Type");

        tvPickUp.setText(type);

        listView = (ListView) findViewById(R.id.listView);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        isManager = getIntent().getStringExtra("IsManager");

        if(getIntent().getStringExtra("PickupText") != null) {
            pickupText = getIntent().getStringExtra("PickupText");
        }

        // Reuses rows cached by an earlier fetch, so the screen can fill without a network call.
        jArray = OnGoConstants.PICKUP_JSON;

        if (jArray != null && jArray.length() > 0) {

            ArrayList<String> stringArrayList = new ArrayList<>();
            for (int i = 0; i < jArray.length(); i++) {
                if(type.equalsIgnoreCase("Select Pick Up Point")) {
                    try {
                        // Each row has its own try, so a row missing a key is skipped and the rest
                        // are still listed.
                        stringArrayList.add(jArray.getJSONObject(i).getString("fromloc"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    try {
                        if (jArray.getJSONObject(i).getString("fromloc").equalsIgnoreCase(pickupText)) {
                            stringArrayList.add(jArray.getJSONObject(i).getString("toloc"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A HashSet drops duplicates but loses order, so the sort below is needed; for example
            // [Beta, alpha, Beta] becomes {Beta, alpha} and then [alpha, Beta].
            HashSet<String> hashSet = new HashSet<>();
            hashSet.addAll(stringArrayList);
            stringArrayList.clear();
            stringArrayList.addAll(hashSet);
            Collections.sort(stringArrayList, new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    // Case-insensitive order puts "alpha" before "Beta", whereas plain compareTo
                    // would put "Beta" first.
                    return s1.compareToIgnoreCase(s2);
                }
            });
            // The single-choice layout only draws the radio buttons; the actual choice is kept in
            // selectedString by the item click listener.
            adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_single_choice, stringArrayList);
            listView.setAdapter(adapter);
        }
        else {
            // With nothing cached, the list is fetched only when online; offline, the toast is all
            // the user sees and the list stays empty.
            if (OnGoConstants.isNetworkAvailable(mContext)) {
                loadPicksAndDrops();
            } else {
                OnGoConstants.toast(getResources().getString(R.string.internet_not_available), mContext);
            }
        }

        // Pull-to-refresh always fetches again, even when cached rows were shown.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (OnGoConstants.isNetworkAvailable(mContext)) {
                    loadPicksAndDrops();
                } else {
                    OnGoConstants.toast(getResources().getString(R.string.internet_not_available), mContext);
                }
            }
        });

        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedString != null && !selectedString.isEmpty()) {

                    Intent intent = new Intent();
                    // The result tag uses a looser test than the list mode: any title containing
                    // "Pick" (case-sensitive) is tagged "Pick", everything else "Drop".
                    if (type.contains("Pick")) {
                        intent.putExtra("Type", "Pick");
                    }
                    else {
                        intent.putExtra("Type", "Drop");
                    }
                    intent.putExtra("Selected", selectedString);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    OnGoConstants.toast("Please select at least one", mContext);
                }

            }
        });

        searchView.setFocusable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the adapter's current, possibly filtered, list, so the name matches
                // the tapped row even after a search has narrowed it.
                selectedString = parent.getItemAtPosition(position).toString();

            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering relies on the adapter built alongside non-empty rows; returning false
                // leaves the SearchView's default handling in place.
                if (jArray != null && jArray.length() > 0) {
                    adapter.getFilter().filter(query);
                    adapter.notifyDataSetChanged();
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (jArray != null && jArray.length() > 0) {
                    adapter.getFilter().filter(newText);
                    adapter.notifyDataSetChanged();
                }
                return false;
            }
        });
    }

    /**
     * Fetches the location rows from the server and rebuilds the list in the current mode, using
     * the same dedupe and case-insensitive sort as onCreate.
     */
    private void loadPicksAndDrops() {
        String fetchAreaUrl = GetApis.getBaseUrl(mContext) + "/mobileapi/pickup.php";

        new APICall(null, fetchAreaUrl, mContext, new APICall.APIRespose() {
            @Override
            public void onResponse(String result) {
                // The refresh spinner is stopped on any reply, including an empty one, so a failed
                // refresh does not spin forever.
                if (swipe.isRefreshing()) {
                    swipe.setRefreshing(false);
                }
                if (result != null && !result.isEmpty()) {
                    try {
                        JSONObject jObj = new JSONObject(result);
                        // A reply without a "pickup" array throws here and is caught below,
                        // leaving the list and the cache as they were.
                        jArray = jObj.getJSONArray("pickup");

                        ArrayList<String> stringArrayList = new ArrayList<>();

                        if (jArray.length() > 0) {
                            // Only a non-empty reply replaces the shared cache; an empty array is
                            // still kept in jArray, so search stops filtering afterwards.
                            OnGoConstants.PICKUP_JSON = jArray;
                            for (int i = 0; i < jArray.length(); i++) {

                                if(type.equalsIgnoreCase("Select Pick Up Point")) {
                                    // Unlike onCreate, one try surrounds the whole loop here, so a
                                    // single bad row stops the rebuild.
                                    stringArrayList.add(jArray.getJSONObject(i).getString("fromloc"));
                                }else {
                                    if (jArray.getJSONObject(i).getString("fromloc").equalsIgnoreCase(pickupText)) {
                                        stringArrayList.add(jArray.getJSONObject(i).getString("toloc"));
                                    }
                                }
                            }
                            HashSet<String> hashSet = new HashSet<>();
                            hashSet.addAll(stringArrayList);
                            stringArrayList.clear();
                            stringArrayList.addAll(hashSet);
                            Collections.sort(stringArrayList, new Comparator<String>() {
                                @Override
                                public int compare(String s1, String s2) {
                                    return s1.compareToIgnoreCase(s2);
                                }
                            });
                            adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_single_choice, stringArrayList);
                            listView.setAdapter(adapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).execute();
    }
}
