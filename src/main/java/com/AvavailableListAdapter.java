/*
 * Lists available rides from a JSON array and runs a booking flow for each row. A row tap checks
 * the network and opens a confirmation dialog with a computed fare, a quantity spinner and a terms
 * checkbox. Submitting checks the stored wallet balance and then calls the booking endpoint. A
 * successful booking saves the ticket IDs in the shared ticketId field, refreshes the stored
 * wallet balance, and shows a summary dialog that returns to MainActivity. If the balance is too
 * low, the user is sent to MainActivity with "startWallet" set instead.
 */
package com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.utils.GetApis;
import com.utils.OnGoConstants;
import com.utils.SharedPref;
import com.briratix.MainActivity;
import com.briratix.R;
import com.briratix.WerbViewActivity;
import com.evbevex.APICall;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvavailableListAdapter
    extends RecyclerView.Adapter<AvavailableListAdapter.MyViewHolder> {
  /**
   * This must be an Activity, because both the wallet redirect and the summary dialog cast it to
   * Activity to call finishAffinity, and it also hosts the AlertDialogs.
   */
  Context mContext;
  /**
   * Each element is one ride row, and both getItemCount and onBindViewHolder index it directly, so
   * changes to it need an adapter notification.
   */
  JSONArray jAvailability;
  /**
   * The travel date, sent as tdate and shown in the summary. conertedEndDate must be yyyy-MM-dd
   * because the submit handler parses it in that format.
   */
  String conertedDate;
  String distance;
  /**
   * Parsed as a float and multiplied into the fare, so it must be numeric. It is also sent
   * unchanged as btype.
   */
  String bookingType;
  String conertedEndDate;
  String timeN;
  /**
   * Written by the booking response callback and read later by showAlert. It holds the
   * comma-joined ticket IDs of the most recent booking.
   */
  String ticketId = "";
  public AvavailableListAdapter(Context mContext, JSONArray jAvailability, String conertedDate, String distance, String time, String bookingType,
      String conertedEndDate) {
    this.mContext = mContext;
    this.jAvailability = jAvailability;
    this.conertedDate = conertedDate;
    this.distance = distance;
    this.bookingType = bookingType;
    this.conertedEndDate = conertedEndDate;
    timeN = time;
  }

  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(mContext).inflate(R.layout.item_avail, parent, false);

    return new MyViewHolder(view);
  }

  @Override
  public void onBindViewHolder(MyViewHolder holder, final int position) {
    try {
      // Every key read below is required; getString throws JSONException if one is absent.
      final JSONObject jsonObject = jAvailability.getJSONObject(position);
      holder.tvRouteId.setText(jsonObject.getString("rid"));
      String fromloc = jsonObject.getString("fromloc");
      String fromsubloc = jsonObject.getString("fromsubloc");
      String pickup = "";
      // The case-insensitive match collapses equal names into one word, so "Main" and "main" show
      // once rather than as "Main main".
      if (fromloc.equalsIgnoreCase(fromsubloc)) {
        pickup = fromloc;
      } else {
        pickup = fromloc + " " + fromsubloc;
      }
      holder.tvPickUpAt.setText(pickup);
      String toloc = jsonObject.getString("toloc");
      String tosubloc = jsonObject.getString("tosubloc");
      String drop = "";
      if (toloc.equalsIgnoreCase(tosubloc)) {
        drop = toloc;
      } else {
        drop = toloc + " " + tosubloc;
      }
      holder.tvDropAt.setText(drop);
      String time = jsonObject.getString("starttime");
      holder.tvPickUpTime.setText(OnGoConstants.get12HourFormat(time));
      holder.tvDuration.setText(timeN+" (approx)");
      holder.tvDistance.setText(this.distance);
      // The click handler removes this label prefix by dropping its first two characters, so
      // changing the prefix means changing that substring too.
      holder.tvFare.setText("₹ " + jsonObject.getString("fare"));

      // The listener captures this position's jsonObject. A recycled holder gets a new listener on
      // every bind, so the listener always matches the row now shown.
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          if (OnGoConstants.isNetworkAvailable(mContext)) {
            // Strip the currency prefix ("₹ ") from the displayed fare
            String price = holder.tvFare.getText().toString();
            price = price.substring(2, price.length());
            showAlertOfConfirmation(jsonObject, price);
          } else {
            OnGoConstants.toast(mContext.getResources().getString(R.string.internet_not_available), mContext);
          }
        }
      });
    } catch (JSONException e) {
      // A missing key stops the bind partway, and the rest of the row keeps the text left by the
      // recycled holder.
      e.printStackTrace();
    }
  }

  private void showAlertOfConfirmation(final JSONObject jsonObject, String price) {

    // The fare is multiplied by the numeric bookingType. For fare "50" and type "31": 50 × 31 =
    // 1550, less 155 gives 1395. For type "1" the result is 50.
    final String finalPrice;
    // A booking type of "31" gets a 10% discount on the total
    if(bookingType.equalsIgnoreCase("31")){
      // Float.parseFloat throws an uncaught NumberFormatException if the fare or bookingType is
      // not numeric.
      float priceFloat = Float.parseFloat(price);
      float totalFloat = priceFloat * Float.parseFloat(bookingType);
      double finalWithDisc = totalFloat - (totalFloat * 0.1);
       finalPrice = String.valueOf(Math.round((float) finalWithDisc));
    }else{
      float priceFloat = Float.parseFloat(price);
      float totalFloat = priceFloat * Float.parseFloat(bookingType);
       finalPrice = String.valueOf(Math.round(totalFloat));
    }
    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View dialogView = inflater.inflate(R.layout.item_available_alert, null);
    dialogBuilder.setView(dialogView);
    final  AlertDialog alertDialog = dialogBuilder.create();

    final Spinner spQuantity = (Spinner)dialogView.findViewById(R.id.spQuantity);
    Button btSubmit = (Button)dialogView.findViewById(R.id.btSubmit);
    final CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.checkBox);
    TextView tvTerms = (TextView) dialogView.findViewById(R.id.tvTerms);

    tvTerms.setPaintFlags(tvTerms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

    tvTerms.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mContext.startActivity(new Intent(mContext, WerbViewActivity.class));
      }
    });
    // The spinner lists the numbers 1 to capac, so with capac 1 it offers only "1". The chosen
    // value later becomes the quantity multiplier.
    int capac =
        1;
    if(capac > 0) {
      ArrayList<String> stringArrayList = new ArrayList<String>();
      for (int i = 1; i <= capac; i++) {
        stringArrayList.add(String.valueOf(i));
      }
      ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, stringArrayList);
      arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      spQuantity.setAdapter(arrayAdapter);
    }

    btSubmit.setOnClickListener(new View.OnClickListener() {
      @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
      @Override
      public void onClick(View v) {
        // The end date sent to the server is the day after the selected end date
        String finalEndDate = "";
        // If parsing fails, finalEndDate stays empty and the booking still goes ahead with an
        // empty edate.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
          Date myDate   =  simpleDateFormat.parse(conertedEndDate);
          Calendar cal = Calendar.getInstance();
          cal.setTime(myDate);
          cal.add(Calendar.DATE, 1);
           finalEndDate = simpleDateFormat.format(cal.getTime());

        } catch (ParseException e) {
          e.printStackTrace();
        }


        // With the terms box unchecked, nothing happens and the dialog stays open.
        if(checkBox.isChecked()){
          alertDialog.dismiss();
          String walletAmount = SharedPref.read("PREF_WALLET_AMOUNT", "");
          // This is only a string check, so a stored "0.00" passes here. submitFormBooking then
          // compares the amounts numerically.
          if (walletAmount != null && !walletAmount.isEmpty() && !walletAmount.equalsIgnoreCase("0")) {
            submitFormBooking(jsonObject, spQuantity.getSelectedItem().toString(), finalPrice, finalEndDate);
          } else {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra("startWallet", "Yes");
            mContext.startActivity(intent);
            ((Activity) mContext).finishAffinity();
          }

        }

      }
    });

    alertDialog.show();

  }

  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
  private void submitFormBooking(JSONObject jsonObject, String quantity, String price, String finalEndDate) {
    // The amount charged is price × quantity, rounded. For finalPrice "1395" and quantity "1",
    // roundedTotal is 1395.
    float priceFloat = Float.parseFloat(price);
    float totalFloat = priceFloat * Float.parseFloat(quantity);
   int roundedTotal =  Math.round(totalFloat);

    String walletAmount = SharedPref.read("PREF_WALLET_AMOUNT", "");

    // An empty stored balance counts as zero, so the top-up redirect is taken unless the total
    // rounds to 0.
    float walletFloat = walletAmount.isEmpty() ? 0 : Float.parseFloat(walletAmount);

    String totalPrice = String.valueOf(roundedTotal);
    try {
      // Every value is concatenated into the query string as it is, with no encoding.
      String urlParams = GetApis.getBaseUrl(mContext)+"/mobileapi/book.php?&cid=" + SharedPref.read("PREF_USER_ID", "") + "&rid=" + jsonObject.getString("rid") + "&tdate=" + conertedDate +
          "&qty=" + quantity + "&btype=" + bookingType + "&edate=" + finalEndDate + "&amt=" + totalPrice;


      // Booking is attempted only when the stored balance covers the whole rounded total.
      if(walletFloat >= roundedTotal){
        new APICall(null, urlParams, mContext, new APICall.APIRespose() {
          @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
          @Override public void onResponse(String result) {

            if (result != null && !result.isEmpty()) {
              try {
                JSONObject jObj = new JSONObject(result);
                // IDs are joined with a trailing comma that the substring then removes. For
                // example, ["A","B"] becomes "A,B," and then "A,B".
                if (jObj.getString("success").equalsIgnoreCase("1")) {
                  JSONArray jTicketId = jObj.getJSONArray("ticket ID");
                  ticketId = "";
                  for (int i = 0; i < jTicketId.length(); i++) {
                     ticketId = ticketId+ jTicketId.getString(i)+",";
                  }
                  ticketId = ticketId.substring(0, ticketId.length() - 1);
                  // This is chained here so the summary appears only after a successful booking,
                  // and after the balance refresh.
                  getWalletAmount(jsonObject, quantity, totalPrice);

                } else {
                  // If success is not "1", or the response is empty, a toast is shown and no
                  // summary appears. A JSON parse error is only logged.
                  OnGoConstants.toast("Something went wrong", mContext);
                }
              } catch (JSONException e) {
                e.printStackTrace();
              }
            } else {
              OnGoConstants.toast("Something went wrong", mContext);
            }
          }
        }).execute();
      }
      else {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("startWallet", "Yes");
        mContext.startActivity(intent);
        ((Activity) mContext).finishAffinity();
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Fetches the customer's current balance and stores "amt" so that later wallet checks see the
   * post-booking value. It then opens the summary whether or not the fetch worked.
   */
  private void getWalletAmount( JSONObject jsonObject, String quantity, String finalPrice) {
    String urlParams = GetApis.getBaseUrl(mContext) + "/mobileapi/showamt.php?cid=" + SharedPref.read("PREF_USER_ID", "");

    new APICall(null, urlParams, mContext, new APICall.APIRespose() {
      @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
      @Override public void onResponse(String result) {

        if (result != null  && !result.isEmpty()) {
          try {
            JSONObject jObj = new JSONObject(result);
            if (jObj.has("amt")) {
              SharedPref.write("PREF_WALLET_AMOUNT", jObj.getString("amt"));
            }

          } catch (JSONException e) {
            e.printStackTrace();
          }
        }


        // This runs even when the response was empty or unparseable, so the summary always follows
        // a successful booking.
        showAlert(jsonObject, quantity, finalPrice);

      }
    }).execute();

  }

  /**
   * Builds the booking summary from the row's JSON, the adapter's trip fields, the stored user
   * name and ticketId.
   */
  private void showAlert( JSONObject jsonObject, String quantity, String finalPrice) {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View dialogView = inflater.inflate(R.layout.sapmle_layout, null);
    dialogBuilder.setView(dialogView);

    final AlertDialog alertDialog = dialogBuilder.create();


    TextView textView = (TextView) dialogView.findViewById(R.id.tvOk);

    textView.setOnClickListener(new View.OnClickListener() {

      @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
      @Override
      public void onClick(View v) {
        // Starting MainActivity and then calling finishAffinity clears the current task, so back
        // navigation cannot return to the list.
        mContext.startActivity(new Intent(mContext, MainActivity.class));
        ((Activity) mContext).finishAffinity();
      }
    });

    TextView tvName = (TextView) dialogView.findViewById(R.id.tvName);
    TextView tv_dropat = (TextView)dialogView.findViewById(R.id.tv_dropat);
    TextView tv_travel_date = (TextView) dialogView.findViewById(R.id.tv_travel_date);
    TextView tv_travel_duration = (TextView) dialogView.findViewById(R.id.tv_travel_duration);
    TextView tv_distance = (TextView) dialogView.findViewById(R.id.tv_distance);
    TextView tv_seats = (TextView) dialogView.findViewById(R.id.tv_seats);
    TextView tv_paid_amt = (TextView) dialogView.findViewById(R.id.tv_paid_amt);
    TextView tv_ref_id = (TextView) dialogView.findViewById(R.id.tv_ref_id);
    TextView tv_Booked_at = (TextView) dialogView.findViewById(R.id.tv_Booked_at);
    TextView tvTickeID = (TextView)dialogView. findViewById(R.id.tvTickeID);

    // This reads the value set by the most recent booking callback.
    tvTickeID.setText(ticketId);
    String pickup = "";
    String drop = "";
    // If a key is missing, pickup and drop stay empty and the reference ID is left unset.
    try {
      String fromloc = jsonObject.getString("fromloc");
      String fromsubloc = jsonObject.getString("fromsubloc");
      if (fromloc.equalsIgnoreCase(fromsubloc)) {
        pickup = fromloc;
      } else {
        pickup = fromloc + " " + fromsubloc;
      }
      String toloc = jsonObject.getString("toloc");
      String tosubloc = jsonObject.getString("tosubloc");

      if (toloc.equalsIgnoreCase(tosubloc)) {
        drop = toloc;
      } else {
        drop = toloc + " " + tosubloc;
      }
      tv_ref_id.setText(jsonObject.getString("rid"));
    } catch (JSONException e) {
      e.printStackTrace();
    }

    tv_dropat.setText(drop);
    // The "booked at" field shows the pickup location text.
    tv_Booked_at.setText(pickup);
    tvName.setText(SharedPref.read("PREF_USER_NAME",""));
    tv_travel_date.setText(conertedDate);
    tv_travel_duration.setText(timeN);
    tv_distance.setText(this.distance);
    tv_paid_amt.setText(finalPrice);
    tv_seats.setText(quantity);

    // Because the dialog cannot be cancelled, the tvOk tap is the only way to leave it.
    alertDialog.setCancelable(false);
    alertDialog.show();
  }

  @Override
  public int getItemCount() {
    // There is one row for each element of the availability array.
    return jAvailability.length();
  }

  /**
   * Caches the row's text views once per inflated item, so onBindViewHolder does not look them up
   * on every bind.
   */
  public class MyViewHolder extends RecyclerView.ViewHolder {
    public TextView tvRouteId, tvDropAt, tvPickUpTime, tvDuration, tvFare, tvDistance, tvPickUpAt;

    public MyViewHolder(View itemView) {
      super(itemView);
      tvRouteId = (TextView) itemView.findViewById(R.id.tvRouteId);
      tvDropAt = (TextView) itemView.findViewById(R.id.tvDropAt);
      tvPickUpTime = (TextView) itemView.findViewById(R.id.tvPickUpTime);
      tvDuration = (TextView) itemView.findViewById(R.id.tvDuration);
      tvFare = (TextView) itemView.findViewById(R.id.tvFare);
      tvDistance = (TextView) itemView.findViewById(R.id.tvDistance);
      tvPickUpAt = (TextView) itemView.findViewById(R.id.tvPickUpAt);
    }
  }
}
