/*
 * Shows the vehicles available for a chosen pick-up, drop and start date, with a spinner to narrow
 * them by drop sub-location. onCreateView reads the trip from the fragment arguments, converts
 * both dates to server format and, when online, calls getAvailability. A non-empty reply is stored
 * in jAvailability, distance and time. The spinner row is then revealed and built by
 * getStatusesAndLoad, and all rows are drawn by loadDataToAdapter. Later spinner choices filter
 * that stored array again and send no new request.
 */
package com;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.utils.GetApis;
import com.utils.OnGoConstants;
import com.briratix.R;
import com.evbevex.APICall;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreBookFragment extends Fragment {

    Context mContext;
    private String date;
    private String enddate;

    /**
     * Server-format copies of the start and end dates; only these reach the list adapter.
     */
    private String conertedDate;
    private String conertedEndDate;
    private String pickupLoc;
    private String dropLoc;
    private String bookingType;
    /**
     * Full unfiltered reply, kept so choosing "All" can restore every row after a filter.
     */
    private JSONArray jAvailability;
    private String fromLat, fromLng, toLat, toLng;
    RecyclerView recyclerView;
    TextView tvNoCars;
    /**
     * Both stay "" when the reply lacks "distance" or "time", and are passed unchanged to every
     * rebuilt list.
     */
    String distance = "";
    String time = "";
    private String pickupId;
    private String dropId;
    Spinner spStatuses;
    /**
     * Makes the first selection callback a no-op; that first call comes for the default "All"
     * entry, which would only redraw the list just loaded.
     */
    boolean firstTimeSpinner = true;
    LinearLayout llSp;

    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pre_book, container, false);
        mContext = getActivity();

        TextView tvPickUpPoint = (TextView) rootView.findViewById(R.id.tvPickUpPoint);
        TextView tvDropPoint = (TextView) rootView.findViewById(R.id.tvDropPoint);
        TextView tvDate = (TextView) rootView.findViewById(R.id.tvDate);
        TextView tvTime = (TextView) rootView.findViewById(R.id.tvTime);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        tvNoCars = (TextView) rootView.findViewById(R.id.tvNoCars);

        spStatuses = (Spinner) rootView.findViewById(R.id.spStatuses);
        llSp = (LinearLayout) rootView.findViewById(R.id.llSp);

        // The arguments must hold "PickUp" and "Drop", since getAvailability URL-encodes both; the
        // end date is converted here but only reaches the adapter.
        Bundle bundle = getArguments();

        pickupLoc = bundle.getString("PickUp");
        dropLoc = bundle.getString("Drop");
        date = bundle.getString("Date");
        enddate = bundle.getString("EndDate");
        bookingType = bundle.getString("BookingType");
        conertedDate = OnGoConstants.convertDateLocalToServer(date);
        conertedEndDate = OnGoConstants.convertDateLocalToServer(enddate);

        tvPickUpPoint.setText(pickupLoc);
        tvDropPoint.setText(dropLoc);
        tvDate.setText(date);


        if (OnGoConstants.isNetworkAvailable(mContext)) {
            getAvailability();
        } else {
            OnGoConstants.toast(getResources().getString(R.string.internet_not_available), mContext);
        }

        return rootView;
    }

    /**
     * Requests availability for the trip, then either shows the list with its sub-location filter
     * or the no-cars text.
     */
    private void getAvailability() {
        // Only the start date goes into the query, with the locations URL-encoded.
        String urlParams = GetApis.getBaseUrl(mContext) + "/mobileapi/availability.php?from=" + URLEncoder.encode(pickupLoc, StandardCharsets.UTF_8) + "&to=" + URLEncoder.encode(dropLoc, StandardCharsets.UTF_8) + "&st=" + conertedDate;
        new APICall(null, urlParams, mContext, new APICall.APIRespose() {
            @Override
            public void onResponse(String result) {
                if (result != null && !result.isEmpty()) {

                    try {
                        JSONObject jObj = new JSONObject(result);
                        // A missing "Availability" key and an empty array are handled alike: the
                        // no-cars text is shown and the spinner row stays hidden.
                        if (jObj.has("Availability")) {
                            jAvailability = jObj.getJSONArray("Availability");

                            if (jAvailability.length() > 0) {
                                // The spinner is built from jAvailability before the list is
                                // drawn; both use the same stored array.
                                llSp.setVisibility(View.VISIBLE);
                                getStatusesAndLoad();


                                if (jObj.has("distance")) {
                                    distance = jObj.getString("distance");
                                }
                                if (jObj.has("time")) {
                                    time = jObj.getString("time");

                                }
                                loadDataToAdapter(jAvailability, distance, time);
                            } else {
                                tvNoCars.setVisibility(View.VISIBLE);
                            }
                        } else {
                            tvNoCars.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON, or whose keys have the wrong types, ends
                        // here with only a generic toast.
                        e.printStackTrace();
                        OnGoConstants.toast("Something went wrong", mContext);
                    }
                } else {
                    OnGoConstants.toast("Something went wrong", mContext);
                }
            }
        }).execute();
    }

    /**
     * Builds the spinner choices as "All" followed by the distinct "tosubloc" names, sorted
     * ignoring case; for example East, west, East gives All, East, west.
     */
    private void getStatusesAndLoad() {
        ArrayList<String> stringArrayList = new ArrayList<>();
        for (int i = 0; i < jAvailability.length(); i++) {
            try {
                // A row without "tosubloc" is left out of the choices but still appears under
                // "All".
                String subLoc = jAvailability.getJSONObject(i).getString("tosubloc");
                stringArrayList.add(subLoc);
            } catch (JSONException e) {
                e.printStackTrace();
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


        ArrayList<String> arrayList = new ArrayList<>();
        // "All" sits at position 0, so it is the spinner's default selection.
        arrayList.add("All");
        arrayList.addAll(stringArrayList);
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, arrayList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spStatuses.setAdapter(arrayAdapter);

        spStatuses.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (firstTimeSpinner) {
                    firstTimeSpinner = false;
                } else {
                    String subLoc = parent.getItemAtPosition(position).toString();
                    if (subLoc.equalsIgnoreCase("All")) {
                        loadDataToAdapter(jAvailability, distance, time);
                    } else {
                        // Collects the rows whose "tosubloc" equals the chosen name ignoring case;
                        // the row objects themselves are reused, not copied field by field.
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < jAvailability.length(); i++) {
                            try {

                                JSONObject jItem = jAvailability.getJSONObject(i);
                                String itemSubLoc = jItem.getString("tosubloc");
                                if (subLoc.equalsIgnoreCase(itemSubLoc)) {
                                    jsonArray.put(jItem);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (jsonArray.length() > 0) {
                            loadDataToAdapter(jsonArray, distance, time);
                        } else {
                            // Clearing the adapter removes the previous rows so the no-cars text
                            // is not shown over a stale list.
                            recyclerView.setAdapter(null);
                            tvNoCars.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Each call creates a fresh adapter and layout manager, so whatever list was shown before is
     * replaced entirely. The parameters shadow the fields of the same name, so a filtered array
     * never overwrites the stored full reply.
     */
    private void loadDataToAdapter(JSONArray jAvailability, String distance, String time) {
        AvavailableListAdapter avavailableListAdapter = new AvavailableListAdapter(mContext, jAvailability, conertedDate, distance, time, bookingType, conertedEndDate);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(avavailableListAdapter);
        avavailableListAdapter.notifyDataSetChanged();
    }
}
