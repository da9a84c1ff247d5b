/*
 * Lists packages from a JSON array in a RecyclerView, in one of two modes chosen by pkType.
 * "Packages" shows offers you can buy, with price, a struck-through total and a buy button; any
 * other value shows packages you own, with their end date, and hides the price. A purchase runs as
 * a chain of steps. Confirming the dialog stores the row's price and id in the adapter's fields.
 * getWalletAmount(true) then fetches the balance and calls buyPackahe only if the balance covers
 * the price. After a successful purchase, buyPackahe calls getWalletAmount(false), which saves the
 * new balance and restarts MainActivity.
 */
package com;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utils.GetApis;
import com.utils.OnGoConstants;
import com.utils.SharedPref;
import com.briratix.MainActivity;
import com.briratix.R;
import com.evbevex.APICall;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackagesAdapter extends RecyclerView.Adapter<PackagesAdapter.MyViewHolder> {
    /**
     * Compared case-insensitively with "Packages" on every bind, so it must not be null; any other
     * text, including an empty string, selects the owned-packages layout.
     */
    String pkType;
    /**
     * Written by the YES handler and read later by getWalletAmount and buyPackahe, after network
     * round trips; they hold the last row the user confirmed, and an empty amount stops the
     * purchase chain from starting.
     */
    String selectedAmount = "";
    String selectedPkgId = "";
    LayoutInflater layoutInflater;

    /**
     * Looks up each view of item_packages once per holder, so binding a recycled row does not
     * search the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvPkgName, tvRides, tvRemRides, tvValidity, tvCost, tvDisCost, tvVa;
        public Button btBuyNow;
        public LinearLayout llTotalCost;

        public MyViewHolder(View view) {
            super(view);
            tvPkgName = (TextView) view.findViewById(R.id.tvPkgName);
            tvRides = (TextView) view.findViewById(R.id.tvRides);
            tvRemRides = (TextView) view.findViewById(R.id.tvRemRides);
            tvValidity = (TextView) view.findViewById(R.id.tvValidity);
            tvCost = (TextView) view.findViewById(R.id.tvCost);
            tvDisCost = (TextView) view.findViewById(R.id.tvDisCost);
            tvVa = (TextView) view.findViewById(R.id.tvVa);
            btBuyNow = (Button) view.findViewById(R.id.btBuyNow);
            llTotalCost = (LinearLayout) view.findViewById(R.id.llTotalCost);
        }
    }

    Context mContext;
    /**
     * One JSONObject per row; its length is the item count, and the keys it must carry depend on
     * pkType.
     */
    JSONArray jAvailability;


    public PackagesAdapter(Context mContext, JSONArray jAvailability, String pkType) {
        this.mContext = mContext;
        this.jAvailability = jAvailability;
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.pkType = pkType;

    }

    @Override
    public PackagesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view to the parent itself.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_packages, parent, false);
        return new PackagesAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final PackagesAdapter.MyViewHolder holder, int position) {
        try {
            // If this element is not an object, or any key read below is missing, the
            // JSONException is caught at the end and the rest of the row is left as the recycled
            // holder last showed it.
            final JSONObject jsonObject = jAvailability.getJSONObject(position);
            // Offer mode: with total_price "499", total "599" and validity "30", the row shows "₹
            // 499", "(599)" struck through, and "30 Days".
            if (pkType.equalsIgnoreCase("Packages")) {
                holder.tvCost.setText("₹ " + jsonObject.getString("total_price"));
                holder.tvPkgName.setText(jsonObject.getString("package_name"));
                holder.tvRides.setText(jsonObject.getString("count"));
                holder.tvDisCost.setText("(" + jsonObject.getString("total") + ")");
                // The strike-through flag is OR-ed into the existing paint flags so other flags
                // stay; in the owned mode this view is hidden, so the flag is never seen there.
                holder.tvDisCost.setPaintFlags(holder.tvDisCost.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.tvValidity.setText(jsonObject.getString("validity") + " Days");
            } else {
                // Owned mode shows package_id in the name slot, relabels the fields, and hides the
                // whole cost block.
                holder.tvVa.setText("Valid Till : ");
                holder.tvPkgName.setText(jsonObject.getString("package_id"));
                holder.tvRides.setText(jsonObject.getString("count"));
                holder.llTotalCost.setVisibility(View.GONE);
                holder.tvRemRides.setText("Remaining Rides : ");
                // The value is discarded, but a missing startdate still throws and skips the rest
                // of this row's binding.
                jsonObject.getString("startdate");
                String eDate = jsonObject.getString("enddate");
                holder.tvValidity.setText(OnGoConstants.convertDateServerToLocal(eDate));
            }

            // Visibility is set in both modes rather than left to the layout defaults, so each
            // mode shows or hides the button and discount text itself.
            if (pkType.equalsIgnoreCase("Packages")) {
                holder.btBuyNow.setVisibility(View.VISIBLE);
                holder.tvDisCost.setVisibility(View.VISIBLE);
            } else {
                holder.btBuyNow.setVisibility(View.GONE);
                holder.tvDisCost.setVisibility(View.GONE);
            }

            // The listener is attached in both modes but can only fire in offer mode, where the
            // button is visible; the captured jsonObject ties the click to this row's data.
            holder.btBuyNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                    // Setting Dialog Title
                    builder.setTitle("Confirm");

                    // Setting Dialog Message
                    builder.setMessage("Do you want to buy this Package ?");

                    // Setting Positive "Yes" Button
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        // If either key is missing, the exception is printed and the fields keep
                        // the values they already held.
                        public void onClick(DialogInterface dialog,int which) {
                            dialog.dismiss();
                            try {
                                selectedAmount = jsonObject.getString("total_price");
                                selectedPkgId = jsonObject.getString("package_id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Only a non-empty price starts the balance check;
                            // getWalletAmount(true) then decides whether to buy.
                            if(!selectedAmount.isEmpty()){
                               getWalletAmount(true);
                            }
                        }
                    });

                    // Setting Negative "NO" Button
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    // Showing Alert Message
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Counts whole days from the later of the start date and today up to the expiry date, with
     * both dates in "yyyy-MM-dd" form. For example, a package that started in the past and expires
     * ten days after today gives "10 Days".
     */
    public String getCountOfDays(String createdDateString, String expireDateString) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date createdConvertedDate = null, expireCovertedDate = null, todayWithZeroTime = null;
        try {
            createdConvertedDate = dateFormat.parse(createdDateString);
            expireCovertedDate = dateFormat.parse(expireDateString);

            Date today = new Date();

            // Formatting and then re-parsing cuts the current time down to today's date at
            // midnight, so the comparison below looks at dates only.
            todayWithZeroTime = dateFormat.parse(dateFormat.format(today));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int cYear = 0, cMonth = 0, cDay = 0;

        // A package whose start date lies after today counts from that start date; otherwise
        // counting begins today.
        if (createdConvertedDate.after(todayWithZeroTime)) {
            Calendar cCal = Calendar.getInstance();
            cCal.setTime(createdConvertedDate);
            cYear = cCal.get(Calendar.YEAR);
            cMonth = cCal.get(Calendar.MONTH);
            cDay = cCal.get(Calendar.DAY_OF_MONTH);

        } else {
            Calendar cCal = Calendar.getInstance();
            cCal.setTime(todayWithZeroTime);
            cYear = cCal.get(Calendar.YEAR);
            cMonth = cCal.get(Calendar.MONTH);
            cDay = cCal.get(Calendar.DAY_OF_MONTH);
        }

        Calendar eCal = Calendar.getInstance();
        eCal.setTime(expireCovertedDate);

        int eYear = eCal.get(Calendar.YEAR);
        int eMonth = eCal.get(Calendar.MONTH);
        int eDay = eCal.get(Calendar.DAY_OF_MONTH);

        Calendar date1 = Calendar.getInstance();
        Calendar date2 = Calendar.getInstance();

        // clear() zeroes the time fields before set(), so both calendars stand at midnight of
        // their dates.
        date1.clear();
        date1.set(cYear, cMonth, cDay);
        date2.clear();
        date2.set(eYear, eMonth, eDay);

        long diff = date2.getTimeInMillis() - date1.getTimeInMillis();

        // Divides by the 86,400,000 milliseconds in a day; the int cast truncates toward zero, so
        // an expiry before the start date gives a negative count.
        float dayCount = (float) diff / (24 * 60 * 60 * 1000);

        return ("" + (int) dayCount + " Days");
    }


    /**
     * Fetches the balance for the stored user id from showamt.php. With isFromBuy true, it
     * compares "amt" with selectedAmount before buying. With false, it stores the balance, shows
     * "Success" and restarts MainActivity. A reply without "amt" does nothing.
     */
    private void getWalletAmount(final boolean isFromBuy) {

        String urlParams = GetApis.getBaseUrl(mContext) + "/mobileapi/showamt.php?cid=" +
                SharedPref.read("PREF_USER_ID", "");

        APICall apiCall = new APICall(null, urlParams, mContext, new APICall.APIRespose() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            public void onResponse(String s) {
                if (s != null && !s.isEmpty()) {
                    try {
                        JSONObject jObj = new JSONObject(s);
                        if (jObj.has("amt")) {
                            if (isFromBuy) {
                                String amount = jObj.getString("amt");
                                // Both strings must be numeric, because Float.parseFloat throws
                                // NumberFormatException, which the JSONException handler does not
                                // catch. With amt "500" and a price of "499", 500 >= 499, so the
                                // purchase goes ahead; an equal balance also passes.
                                float selectedFloatAmt = Float.parseFloat(selectedAmount);
                                float amountFloat = Float.parseFloat(amount);
                                if (amountFloat >= selectedFloatAmt) {
                                   buyPackahe();

                                } else {
                                    OnGoConstants.toast("No sufficient amount please add money", mContext);
                                }
                            } else {
                                OnGoConstants.toast("Success", mContext);
                                SharedPref.write("PREF_WALLET_AMOUNT", jObj.getString("amt"));
                                // The cast requires the adapter's Context to be an Activity.
                                // finishAffinity closes that activity and those below it with the
                                // same affinity, leaving the newly started MainActivity on top.
                                mContext.startActivity(new Intent(mContext, MainActivity.class));
                                ((Activity) mContext).finishAffinity();
                            }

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
     * Sends the stored user id and selectedPkgId to buypackage.php. Only "success" equal to "1"
     * refreshes the wallet; any other value, a missing key, an empty reply or bad JSON ends in a
     * toast.
     */
    private void buyPackahe() {
        String urlParams = GetApis.getBaseUrl(mContext) + "/mobileapi/buypackage.php?cid=" +
                SharedPref.read("PREF_USER_ID", "") +
                "&pkgid=" +
                selectedPkgId;

        APICall apiCall = new APICall(null, urlParams, mContext, new APICall.APIRespose() {
            @Override
            public void onResponse(String s) {
                if (s != null && !s.isEmpty()) {
                    try {
                        JSONObject jObj = new JSONObject(s);
                        if (jObj.has("success")) {
                            if (jObj.getString("success").equalsIgnoreCase("1")) {
                                getWalletAmount(false);
                            } else {
                                OnGoConstants.toast("Not Success", mContext);
                            }
                        } else {
                            OnGoConstants.toast("Not Success", mContext);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        OnGoConstants.toast("Exception", mContext);
                    }
                } else {
                    OnGoConstants.toast("Not Success", mContext);
                }
            }
        });
        apiCall.execute();
    }


    @Override
    public int getItemCount() {
        // The row count comes straight from the array, so an empty array shows no rows.
        return jAvailability.length();
    }
}
