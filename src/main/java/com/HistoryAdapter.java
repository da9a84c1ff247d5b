/*
 * Binds a user's booking history to list rows and runs each row's actions: cancelling a booking,
 * showing the assigned driver, and opening live tracking. Each row reads the same index from two
 * parallel JSON arrays. One array holds booking fields and the other holds pickup, drop and
 * start-time fields. Cancelling runs a confirmation dialog, then a reason dialog, the cancel
 * request, a success dialog and a wallet refresh, and ends by restarting the main screen. Tracking
 * first copies the tapped row into shared fields and then checks location permission, because the
 * map launch reads those fields rather than the row.
 */
package com;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.utils.GetApis;
import com.utils.OnGoConstants;
import com.utils.SharedPref;
import com.briratix.GetLatLngFromAddress;
import com.briratix.MainActivity;
import com.briratix.MapViewTrackActivity;
import com.briratix.R;
import com.evbevex.APICall;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> implements GetLatLngFromAddress {

    /**
     * Must be an Activity, since the call and location permission requests and finishAffinity all
     * cast it to one.
     */
    Context mContext;
    /**
     * jAvailability alone sets the item count. jArrayPic is read at the same position, so it needs
     * at least as many entries.
     */
    JSONArray jAvailability,jArrayPic;
    LayoutInflater layoutInflater;
     /**
      * Request code passed to requestPermissions when the call permission is missing, so the
      * permission result can be matched to this request.
      */
     private static final int REQUEST_PHONE_CALL = 123;
    private static int RC_LOCATION = 126;
    /**
     * did, ticketId, fromAddress, toAddress and statusNew hold the row whose Track button was
     * tapped last. They are shared by all rows, so each tap overwrites them before the map launch
     * reads them.
     */
    private String did;
    String ticketId;
    String fromAddress, toAddress;

    boolean fromLatLng = true;

    public HistoryAdapter(Context context, JSONArray jAvailability, JSONArray jArrayPic) {
        mContext = context;
        this.jAvailability = jAvailability;
        this.jArrayPic=jArrayPic;
        // Kept for callMessageAlert, which inflates the reason dialog with it.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the layout params resolve.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_history, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            // Both arrays are indexed by the same position. A missing index or key throws
            // JSONException, which skips the rest of this row's binding.
            JSONObject jsonObject = jAvailability.getJSONObject(position);
            JSONObject jsonObjectPic= jArrayPic.getJSONObject(position);
            holder.tvBookingId.setText(jsonObject.getString("tid"));

            // Maps the server status to a label and decides whether Cancel shows. For example,
            // "Allocated" with pickstatus "1" reads "Accepted", and "Allocated" without it shows
            // the raw status. Cancel stays visible only for New and Allocated.
            String status = jsonObject.getString("status");
            // Defaults to empty when the key is absent, so the Accepted branch and the Track
            // button both stay off.
            String pickStatus = "";
            if (jsonObject.has("pickstatus")) {
                pickStatus = jsonObject.getString("pickstatus");
            }

            if (status.equalsIgnoreCase("New")) {
                holder.btStatus.setText("Submitted");
                holder.tvCancel.setVisibility(View.VISIBLE);
            } else if (status.equalsIgnoreCase("Cancel")) {
                holder.btStatus.setText("Cancelled");
                holder.tvCancel.setVisibility(View.GONE);
            }else if (status.equalsIgnoreCase("Allocated") && pickStatus.equalsIgnoreCase("1")){
                holder.tvCancel.setVisibility(View.VISIBLE);
                holder.btStatus.setText("Accepted");
            }else if (status.equalsIgnoreCase("Allocated")){
                holder.tvCancel.setVisibility(View.VISIBLE);
                holder.btStatus.setText(status);
            }else if (status.equalsIgnoreCase("Picked")) {
                holder.tvCancel.setVisibility(View.GONE);
                holder.btStatus.setText("Boarded");
            }else {
                holder.btStatus.setText(status);
                holder.tvCancel.setVisibility(View.GONE);
            }

            // Prefixes the amount with the rupee sign.
            holder.tvFare.setText("\u20B9 "+jsonObject.getString("amt"));
            holder.tvQuantity.setText(jsonObject.getString("qty"));

            // A recycled holder may carry another booking's driver link, so it is cleared first.
            holder.tvBookingId.setPaintFlags(holder.tvBookingId.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            holder.tvBookingId.setOnClickListener(null);
            // The link is added only when did is non-empty and not the text "null". getString
            // returns "null" for a JSON null.
            if (jsonObject.has("did")){

                final String did=jsonObject.getString("did");

                if (did!=null&&!did.isEmpty()&&!did.equalsIgnoreCase("null")){
                    holder.tvBookingId.setPaintFlags(holder.tvBookingId.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
                    holder.tvBookingId.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDriverAlert(did);
                        }
                    });
                }
            }

            // Track shows only for pickstatus "1" or "2". Any other value, including an absent
            // key, hides it.
            if (!pickStatus.isEmpty()) {
                if (pickStatus.equals("1") || pickStatus.equals("2")) {
                    holder.tvTrack.setVisibility(View.VISIBLE);
                } else {
                    holder.tvTrack.setVisibility(View.GONE);
                }
            }else {
                holder.tvTrack.setVisibility(View.GONE);
            }

            holder.tvFrom.setText(jsonObjectPic.getString("fromloc"));
            holder.tvTo.setText(jsonObjectPic.getString("toloc"));

            // The listener is set on every bind, so it captures this row's two JSON objects and
            // not those of a recycled holder.
            holder.tvTrack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        fromAddress = jsonObjectPic.getString("fromloc");
                        toAddress = jsonObjectPic.getString("toloc");
                        statusNew = jsonObject.getString("status");
                        ticketId = jsonObject.getString("tid");
                        // If a key is missing here, the fields assigned before the failure take
                        // the new row's values. The later fields keep the values from an earlier
                        // tap, and the permission check still runs.
                        did = jsonObject.getString("did");
                    }catch (JSONException je){
                        je.printStackTrace();
                    }
                    // Either asks for location permission or opens the map at once; see
                    // checkPermisiions.
                    checkPermisiions();
                }
            });

            String date = jsonObject.getString("tdate");
            // Joins the booking date from one array with the 12-hour start time from the other.
            holder.tvDateTime.setText(OnGoConstants.convertDateServerToLocal(date) + " " + OnGoConstants.get12HourFormat(jsonObjectPic.getString("starttime")));

            holder.tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Yes opens the reason dialog for this row's booking. No only closes the
                    // dialog.
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    dialog.dismiss();
                                    callMessageAlert(jsonObject);

                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.cancel();
                                    break;
                                default:

                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    // Not cancelable, so the dialog can only be closed through Yes or No.
                    builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).setCancelable(false).show();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches driver details by driver id and shows them in a dialog only when the response has
     * success equal to 1. Any other response, an empty one or an unparsable one shows nothing.
     */
    private void showDriverAlert(String did) {
        // The driver id is appended to the query as received, without URL encoding.
        String urlParams = GetApis.getBaseUrl(mContext) + "/mobileapi/ddata.php?did=" + did;

        APICall apiCall = new APICall(null, urlParams, mContext, new APICall.APIRespose() {
            @Override
            public void onResponse(String result) {
                if (result != null && !result.isEmpty()) {

                    try {

                        JSONObject jObj = new JSONObject(result);

                        if (jObj.has("success") && jObj.getInt("success") == 1) {

                            AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
                            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            final View convertView = li.inflate(R.layout.alert_driver_details, null);
                            builder1.setView(convertView);
                            final AlertDialog alertDialog = builder1.create();

                            TextView tvDriverName = (TextView) convertView.findViewById(R.id.tvDriverName);
                            TextView tvCabNum = (TextView) convertView.findViewById(R.id.tvCabNum);
                            final TextView tvDriverNumber = (TextView) convertView.findViewById(R.id.tvDriverNumber);
                            ImageView imgCall = (ImageView) convertView.findViewById(R.id.imgCall);

                            tvDriverName.setText(jObj.getString("dname"));
                            tvDriverNumber.setText(jObj.getString("mob"));
                            final String mobileNumber=jObj.getString("mob");
                            imgCall.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // When the call permission is missing, this click only
                                    // requests it and places no call, so the user has to tap again
                                    // after granting.
                                    if (!mobileNumber.equals(null) && !mobileNumber.isEmpty()) {
                                        Intent intent1 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobileNumber));
                                        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PHONE_CALL);
                                        } else {
                                            mContext.startActivity(intent1);
                                        }
                                    }
                                }
                            });

                            alertDialog.show();

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        apiCall.execute();

    }




    /**
     * Asks for a cancellation reason. An empty reason gets a toast. When offline, the dialog stays
     * open and the reason is kept; only with a network does it close and send the cancel request.
     */
    private void callMessageAlert(final JSONObject jsonObject) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
        @SuppressLint("InflateParams") View convertView = layoutInflater.inflate(R.layout.message_alert, null);
        builder1.setView(convertView);
        final AlertDialog alertDialog = builder1.create();
        final EditText etReason = (EditText) convertView.findViewById(R.id.etReason);
        Button btSubmit = (Button) convertView.findViewById(R.id.btSubmit);

        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etReason.getText().toString().isEmpty()) {
                    OnGoConstants.toast("Please Enter Reason", mContext);
                } else {
                    if (OnGoConstants.isNetworkAvailable(mContext)) {
                        alertDialog.dismiss();
                        cancelBooking(jsonObject, etReason.getText().toString());

                    } else {
                        OnGoConstants.toast(mContext.getResources().getString(R.string.internet_not_available), mContext);
                    }
                }
            }
        });

        alertDialog.show();
    }

    /**
     * Requests permission only when both fine and coarse location are denied; either grant is
     * enough to open the map. After a request, the map is not opened from this path.
     */
    private void checkPermisiions() {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions((Activity) mContext,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    10);

        } else {
            setLatLngToFirebaseAndCallMap();
        }
    }

    String statusNew;

    /**
     * Opens the tracking map. An Allocated status sends the pickup address as deliveryLocation,
     * and Picked sends the drop address, each with a fixed city name appended. Any other status
     * sends no deliveryLocation extra.
     */
    private void setLatLngToFirebaseAndCallMap(){
        Intent intent = new Intent(mContext, MapViewTrackActivity.class);
        if (statusNew.equalsIgnoreCase("Allocated")) {
            intent.putExtra("deliveryLocation", fromAddress + " Hyderabad");
        } else if (statusNew.equalsIgnoreCase("Picked")) {
            intent.putExtra("deliveryLocation", toAddress + " Hyderabad");
        }

        // Fixed coordinate strings are sent whatever row was tapped; only did and deliveryLocation
        // vary.
        intent.putExtra("Lat","17.4483");
        intent.putExtra("Lng", "78.3915");
        intent.putExtra("did", did);
        mContext.startActivity(intent);
    }

    /**
     * Geocodes an address to the first of up to five matches. It returns null when there is no
     * match or when the lookup throws IOException.
     */
    public LatLng getLocationFromAddress(Context context, String strAddress) {

        Geocoder coder = new Geocoder(context);
        List<Address> address;
        LatLng p1 = null;

        try {
            // May throw an IOException
            address = coder.getFromLocationName(strAddress, 5);
            if (address == null || address.isEmpty()) {
                return null;
            }
            Address location = address.get(0);

            p1 = new LatLng(location.getLatitude(), location.getLongitude());

        } catch (IOException ex) {

            ex.printStackTrace();
        }

        return p1;
    }

    /**
     * Sends the cancel request with the stored user id and phone, the ticket id, and the reason
     * URL-encoded as UTF-8. Only the reason is encoded. The success dialog appears only when
     * success reads "1". getString turns a numeric 1 into "1", so both forms match; other
     * responses show nothing.
     */
    private void cancelBooking(JSONObject jsonObject, String reason) {
        try {
            String urlParams = GetApis.getBaseUrl(mContext) + "/mobileapi/cancel.php?cid=" + SharedPref.read("PREF_USER_ID", "") + "&tid=" + jsonObject.getString("tid") + "&res=" + URLEncoder.encode(reason, "UTF-8")+"&pno="+ SharedPref.read("PREF_USER_MOBILE", "");

            APICall apiCall = new APICall(null, urlParams, mContext, new APICall.APIRespose() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onResponse(String result) {

                    if (!result.isEmpty()) {
                        try {

                            JSONObject jObj = new JSONObject(result);

                            if (jObj.has("success")) {
                                if(jObj.getString("success").equalsIgnoreCase("1")){

                                    showAlert();

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            apiCall.execute();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirms the cancellation in a dialog that can't be cancelled, so tapping OK is the only way
     * on. That tap refreshes the wallet, and the refresh may restart the main screen.
     */
    private void showAlert(){

        android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(mContext);
        LayoutInflater li= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View convertView=li.inflate(R.layout.alert_after_cancel, null);
        builder1.setView(convertView);
        final android.app.AlertDialog alertDialog = builder1.create();
        TextView textView=(TextView)convertView.findViewById(R.id.tvOk);
        textView.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                getWalletAmount();
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Refreshes the stored wallet balance and then restarts MainActivity. finishAffinity closes
     * the current task's activities, so the history screen is not left in the back stack.
     */
    private void getWalletAmount() {

        String urlParams = GetApis.getBaseUrl(mContext) + "/mobileapi/showamt.php?cid=" + SharedPref.read("PREF_USER_ID", "");

        APICall apiCall = new APICall(null, urlParams, mContext, new APICall.APIRespose() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onResponse(String result) {
                if (result != null && !result.isEmpty()) {

                    try {

                        JSONObject jObj = new JSONObject(result);

                        // A response without amt neither saves anything nor navigates. An empty or
                        // unparsable response still restarts the main screen, as the branches
                        // below show.
                        if (jObj.has("amt")) {

                            SharedPref.write("PREF_WALLET_AMOUNT", jObj.getString("amt"));
                            mContext.startActivity(new Intent(mContext, MainActivity.class));
                            Activity activity=(Activity)mContext;
                            activity.finishAffinity();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        mContext.startActivity(new Intent(mContext, MainActivity.class));
                        Activity activity=(Activity)mContext;
                        activity.finishAffinity();
                    }
                }else {
                    mContext.startActivity(new Intent(mContext, MainActivity.class));
                    Activity activity=(Activity)mContext;
                    activity.finishAffinity();
                }
            }
        });

        apiCall.execute();

    }

    @Override
    public int getItemCount() {
        // The count comes from the booking array alone; see jArrayPic.
        return jAvailability.length();
    }

    /**
     * Looks up each row view once per holder, so binding reuses these references instead of
     * searching the layout.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tvFrom, tvCancel, tvDateTime, tvAmountPaid, tvDriverNumber,tvTo , tvTrack, tvVehicleType, tvDriverName, tvVehRegNo, tvBookingId,tvFare,tvQuantity;
        Button btStatus;

        public MyViewHolder(View view) {
            super(view);
            tvFrom = (TextView) view.findViewById(R.id.tvFrom);
            tvCancel = (TextView) view.findViewById(R.id.tvCancel);
            tvTo=(TextView)view.findViewById(R.id.tvTo);
            tvDateTime = (TextView) view.findViewById(R.id.tvDateTime);
            tvAmountPaid = (TextView) view.findViewById(R.id.tvAmountPaid);
            tvDriverNumber = (TextView) view.findViewById(R.id.tvDriverNumber);
            tvTrack=(TextView)view.findViewById(R.id.tvTrack);
            tvVehicleType = (TextView) view.findViewById(R.id.tvVehicleType);
            tvDriverName = (TextView) view.findViewById(R.id.tvDriverName);
            tvVehRegNo = (TextView) view.findViewById(R.id.tvVehRegNo);
            tvBookingId = (TextView) view.findViewById(R.id.tvBookingId);
            tvFare = (TextView) view.findViewById(R.id.tvFare);
            tvQuantity = (TextView) view.findViewById(R.id.tvQuantity);
            btStatus = (Button) view.findViewById(R.id.btStatus);

        }
    }

    /**
     * The callback body is empty, so a coordinate delivered here has no effect.
     */
    @Override
    public void getLatLngFromAddressCallBack(Context context, double lat1, double lon1) {
    }
}
