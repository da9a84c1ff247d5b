/*
 * Drives a ride-booking screen. The user picks pickup and drop points in another activity, a start
 * date, and a booking period that sets the end date. Once pickup, drop and date are all set, an
 * availability request fills the start-time spinner, and choosing a time stores the matching
 * availability entry in jsonObject. Submitting checks the inputs, matches the chosen promo entry
 * to packageId, promoCode and priceRide, and opens a preview dialog. Confirming it calls the
 * booking endpoint, refreshes the stored wallet balance and shows a ticket summary. An image
 * carousel on a Timer and a rating banner fed by a Firebase node run alongside.
 */
package com;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.loopj.android.http.RequestParams;
import com.utils.GetApis;
import com.utils.OnGoConstants;
import com.utils.SharedPref;
import com.briratix.MainActivity;
import com.briratix.R;
import com.briratix.WerbViewActivity;
import com.evbevex.APICall;
import com.evbevex.WSResponnse;
import com.evbevex.WebServices;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all booking state in fields that the view listeners and network callbacks share, so the
 * order in which the user fills the form decides which values are current when submit is pressed.
 */
public class BookingFragment extends Fragment {

    /**
     * Holds the host activity; later code casts it to MainActivity and Activity, so the fragment
     * must be hosted by MainActivity for the package link and the restarts to work.
     */
    Context mContext;
    CardView cdPickup, cdDrop, cdDate, cdTime;
    TextView tvPickUpPoint, tvDropPoint, tvDate, tvEndDate, tvTime, tvRateComment, tvRateText;
    Button btSubmit;
    RadioGroup rgBookingType;
    RadioButton rbDaily, rbWeekly, rbFort, rbMonthly;
    Spinner spPickupAt, spDropAt, spTime, spPromo;
    RelativeLayout rlBottom;
    /**
     * The carousel first advances 500 ms after the view is created, then every 3000 ms.
     */
    final long DELAY_MS = 500;
    final long PERIOD_MS = 3000;
    /**
     * Carousel images; the array length is both the pager's page count and the point where
     * currentPage wraps back to 0.
     */
    int[] mResources = {
            R.drawable.image1,
            R.drawable.image2,
            R.drawable.image3
    };
    /**
     * Index of the next page the carousel will show; it is read and incremented only inside the
     * Runnable posted to the main-thread Handler.
     */
    int currentPage = 0;
    /**
     * rid is copied from the chosen availability entry; refId and bookedAt come from a successful
     * booking response and are read later by showAlert.
     */
    private String selecteDropId, selectePickUpId, rid, toLat, toLng, fromLat, fromLng, refId, bookedAt;
    /**
     * Number of days booked: 1, 7, 15 or 31. It multiplies the per-ride fare in getOrderPreview,
     * and the end date is the start date plus one day fewer than this count (6, 14 or 30).
     */
    int bookingTypeCount = 1;
    /**
     * packageId is sent as paytype and is either "wallet" or a package_id. promoCode and priceRide
     * are assigned only when a purchased-package entry matches the selected promo text.
     */
    String packageId = "", promoCode = "", priceRide;
    /**
     * Distance and travel time from the latest availability response; they are shown unchanged in
     * the preview and summary dialogs.
     */
    private String distance, timeN;
    /**
     * Purchased packages from the GET_PACKAGE_PURCHASED call, searched again at submit time to
     * turn the spinner text back into package fields.
     */
    private JSONArray jArray;
    private String ticketId = "";
    /**
     * The availability entry for the chosen start time; the preview, booking request and summary
     * all read rid and the location fields from it.
     */
    JSONObject jsonObject;
    /**
     * selectedTime is set by the start-time spinner, and an empty value blocks submit.
     */
    private String selectedTime = "", fare;
    /**
     * Timer, reference and listener are kept as fields so onDestroyView can stop the carousel and
     * detach the rating listener.
     */
    Timer timer;
    DatabaseReference ratingReference;
    ValueEventListener ratingListener;
    private EditText etRateInfo;
    private RatingBar rateBar;
    /**
     * Latest availability entries. It is replaced on every successful availability response and
     * scanned by checkwithselectedItem.
     */
    private JSONArray jAvailability;
    /**
     * conertedEndDate holds the end date in the format returned by convertDateLocalToServer; it is
     * set when the preview dialog is built and read when its button is pressed.
     */
    private String conertedDate;
    private String conertedEndDate;
    /**
     * Text of the selected promo spinner item: the "Select Promo Code" placeholder, "Wallet", or a
     * key made from package_id, package_code and count.
     */
    private String selectedPromoString = "";

    public BookingFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View rootView = inflater.inflate(R.layout.fragment_booking, container, false);
        mContext = getActivity();
        cdPickup = (CardView) rootView.findViewById(R.id.cdPickup);
        cdDrop = (CardView) rootView.findViewById(R.id.cdDrop);
        rlBottom = (RelativeLayout) rootView.findViewById(R.id.rlBottom);
        cdDate = (CardView) rootView.findViewById(R.id.cdDate);
        cdTime = (CardView) rootView.findViewById(R.id.cdTime);
        tvDropPoint = (TextView) rootView.findViewById(R.id.tvDropPoint);
        tvRateText = (TextView) rootView.findViewById(R.id.tvRateText);
        tvPickUpPoint = (TextView) rootView.findViewById(R.id.tvPickUpPoint);
        tvDate = (TextView) rootView.findViewById(R.id.tvDate);
        tvTime = (TextView) rootView.findViewById(R.id.tvTime);
        tvEndDate = (TextView) rootView.findViewById(R.id.tvEndDate);
        btSubmit = (Button) rootView.findViewById(R.id.btSubmit);
        rgBookingType = (RadioGroup) rootView.findViewById(R.id.rgBookingType);
        rbDaily = (RadioButton) rootView.findViewById(R.id.rbDaily);
        rbWeekly = (RadioButton) rootView.findViewById(R.id.rbWeekly);
        rbFort = (RadioButton) rootView.findViewById(R.id.rbFort);
        rbMonthly = (RadioButton) rootView.findViewById(R.id.rbMonthly);
        spPickupAt = (Spinner) rootView.findViewById(R.id.spPickupAt);
        spDropAt = (Spinner) rootView.findViewById(R.id.spDropAt);
        spTime = (Spinner) rootView.findViewById(R.id.spTime);
        spPromo = (Spinner) rootView.findViewById(R.id.spPromo);
        TextView tvBuyPkgs = (TextView) rootView.findViewById(R.id.tvBuyPkgs);
        // The link's alpha goes from 0 to 1 over 1000 ms and back, repeating forever, so it pulses
        // until the view is destroyed.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(1000); //You can manage the blinking time with this parameter
        anim.setStartOffset(30);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        tvBuyPkgs.startAnimation(anim);
        tvBuyPkgs.setPaintFlags(tvBuyPkgs.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvBuyPkgs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mContext).openScreen(2, "Packages", false);
            }
        });
        rgBookingType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The date text is read first because the placeholder "Select Start Date" means no
                // start date exists yet to derive an end date from.
                String dateStr = tvDate.getText().toString();
                // The radio id maps to a day count; an id not listed leaves the previous count in
                // place.
                if (checkedId == R.id.rbDaily) {
                    bookingTypeCount = 1;
                } else if (checkedId == R.id.rbWeekly) {
                    bookingTypeCount = 7;
                } else if (checkedId == R.id.rbFort) {
                    bookingTypeCount = 15;
                } else if (checkedId == R.id.rbMonthly) {
                    bookingTypeCount = 31;
                }
                // The end date is derived only from a real start date. A weekly booking starting
                // on the 10th adds 6 days and ends on the 16th; a monthly one starting on the 1st
                // adds 30 days and ends on the 31st of a 31-day month.
                if (!dateStr.equalsIgnoreCase("Select Start Date")) {
                    // The pattern must match the text the date picker writes into tvDate; if
                    // parsing fails, the exception is logged and the end date keeps its old text.
                    SimpleDateFormat formatNew = new SimpleDateFormat("EEEE dd MMMM yyyy");
                    try {
                        Date datePresent = formatNew.parse(dateStr);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(datePresent);
                        if (bookingTypeCount == 1) {
                            tvEndDate.setText(dateStr);
                        } else if (bookingTypeCount == 7) {
                            calendar.add(Calendar.DATE, 6);
                            String newDateStr = formatNew.format(calendar.getTime());
                            tvEndDate.setText(newDateStr);
                        } else if (bookingTypeCount == 15) {
                            calendar.add(Calendar.DATE, 14);
                            String newDateStr = formatNew.format(calendar.getTime());
                            tvEndDate.setText(newDateStr);
                        } else if (bookingTypeCount == 31) {
                            calendar.add(Calendar.DATE, 30);
                            String newDateStr = formatNew.format(calendar.getTime());
                            tvEndDate.setText(newDateStr);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on every period change, so availability is fetched again whenever pickup,
                // drop and date are already set.
                checktoGetStartTime();
            }
        });
        // Promos load once per view creation. The spinner listeners are attached before any
        // sublocation adapter is set, and the Firebase listener is registered last.
        getAvailablePromos();
        setselctedListners();
        checkFirebaseRating();
        rlBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRatingAlert();
            }
        });
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks follow the on-screen order and stop at the first missing field, so
                // only one toast appears per tap; placeholder texts count as not chosen.
                if (tvPickUpPoint.getText().toString() == null || tvPickUpPoint.getText().toString().isEmpty() || tvPickUpPoint.getText().toString().equalsIgnoreCase("Select Pickup Point")) {
                    OnGoConstants.toast("Please select Pickup Point", mContext);
                } else if (tvDropPoint.getText().toString() == null || tvDropPoint.getText().toString().isEmpty() || tvDropPoint.getText().toString().equalsIgnoreCase("Select Drop Point")) {
                    OnGoConstants.toast("Please select Drop Point", mContext);
                } else if (tvDate.getText().toString() == null || tvDate.getText().toString().isEmpty() || tvDate.getText().toString().equalsIgnoreCase("Select Start Date")) {
                    OnGoConstants.toast("Please select Date", mContext);
                } else if (selectedTime.isEmpty()) {
                    OnGoConstants.toast("Please select start time", mContext);
                } else if (selectedPromoString.isEmpty() || selectedPromoString.equalsIgnoreCase("Select Promo Code")) {
                    OnGoConstants.toast("Please select Promo code", mContext);
                } else {
                    // Promo fields must be resolved before the preview, because the preview reads
                    // priceRide for non-wallet fares.
                    checkandsetPrmosFirst();
                }
            }
        });
        cdPickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pickup and drop both use request code 1; onActivityResult tells them apart by
                // the "Type" extra the picker returns.
                Intent intent = new Intent(mContext, PickAndDropPoints.class);
                intent.putExtra("Type", "Select Pick Up Point");
                startActivityForResult(intent, 1);
            }
        });
        cdDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker callback writes the start date in the same pattern and then derives
                // the end date exactly as the period listener does.
                OnGoConstants.showCalander(mContext, new OnGoConstants.DatePickerInterface() {
                    @Override
                    public void datePickerInterface(String date) {
                        tvDate.setText(date);
                        SimpleDateFormat formatNew = new SimpleDateFormat("EEEE dd MMMM yyyy");
                        try {
                            Date datePresent = formatNew.parse(date);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(datePresent);
                            if (bookingTypeCount == 1) {
                                tvEndDate.setText(date);
                            } else if (bookingTypeCount == 7) {
                                calendar.add(Calendar.DATE, 6);
                                String newDateStr = formatNew.format(calendar.getTime());
                                tvEndDate.setText(newDateStr);
                            } else if (bookingTypeCount == 15) {
                                calendar.add(Calendar.DATE, 14);
                                String newDateStr = formatNew.format(calendar.getTime());
                                tvEndDate.setText(newDateStr);
                            } else if (bookingTypeCount == 31) {
                                calendar.add(Calendar.DATE, 30);
                                String newDateStr = formatNew.format(calendar.getTime());
                                tvEndDate.setText(newDateStr);
                            }
                            // Placed inside the try, so a date that fails to parse also skips the
                            // availability refresh.
                            checktoGetStartTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        cdDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A drop point can only be chosen after a pickup point, and the pickup text is
                // passed on so the picker can use it.
                String pickupStr = tvPickUpPoint.getText().toString().trim();
                if (pickupStr == null || pickupStr.isEmpty()) {
                    OnGoConstants.toast("Please select pickup point first", mContext);
                } else if (pickupStr.equalsIgnoreCase("Select Pickup Point")) {
                    OnGoConstants.toast("Please select pickup point first", mContext);
                } else {
                    Intent intent = new Intent(mContext, PickAndDropPoints.class);
                    intent.putExtra("Type", "Select Drop Point");
                    intent.putExtra("PickupText", pickupStr);
                    startActivityForResult(intent, 1);
                }
            }
        });
        cdTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens at the current time in 12-hour mode because the last
                // constructor argument is false.
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Converts 24-hour values for display: 0:05 becomes "12:05 AM", 12:00
                        // becomes "12:00 PM" and 13:30 becomes "1:30 PM". This text is display
                        // only; booking uses the spinner's start time held in selectedTime.
                        String AM_PM = "";
                        if (selectedHour < 12) {
                            AM_PM = "AM";
                        } else {
                            AM_PM = "PM";
                        }
                        if (AM_PM.equalsIgnoreCase("AM")) {
                            tvTime.setText((selectedHour == 0 ? 12 : selectedHour) + ":" + String.format("%02d", selectedMinute) + " " + AM_PM);
                        } else {
                            tvTime.setText((selectedHour == 12 ? 12 : selectedHour - 12) + ":" + String.format("%02d", selectedMinute) + " " + AM_PM);
                        }
                    }
                }, hour, minute, false);
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });
        CustomPagerAdapter mCustomPagerAdapter = new CustomPagerAdapter(mContext);
        final ViewPager mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
        mViewPager.setAdapter(mCustomPagerAdapter);
        // Timer tasks run on a background thread, so each tick posts to this Handler, which was
        // created on the main thread, to move the ViewPager safely.
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // With three images the pages shown are 0, 1, 2 and then 0 again; the reset
                // happens before the index is used, so it never reaches the array length.
                if (currentPage == mResources.length) {
                    currentPage = 0;
                }
                mViewPager.setCurrentItem(currentPage++, true);
            }
        };
        timer = new Timer(); // This will create a new Thread
        timer.schedule(new TimerTask() { // task to be scheduled
            @Override
            public void run() {
                handler.post(Update);
            }
        }, DELAY_MS, PERIOD_MS);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The carousel's timer and the rating listener belong to this view; onCreateView starts new ones.
        timer.cancel();
        ratingReference.removeEventListener(ratingListener);
        super.onDestroyView();
    }

    /**
     * Turns the promo spinner text into payment fields. "Wallet" sets packageId to "wallet".
     * Otherwise the purchased packages are scanned for the first entry whose rebuilt key matches,
     * ignoring case. If nothing matches, packageId, promoCode and priceRide keep whatever they
     * held before. A JSONException on one entry is logged and the scan moves on.
     */
    private void checkandsetPrmosFirst() {
        if (selectedPromoString.equalsIgnoreCase("Wallet")) {
            packageId = "wallet";
        } else {
            if (jArray != null && jArray.length() > 0) {
                for (int i = 0; i < jArray.length(); i++) {
                    try {
                        String packageIDInner = jArray.getJSONObject(i).getString("package_id");
                        // The key is built exactly as getAvailablePromos builds the spinner items;
                        // for example package_id 12, package_code ABC and count 5 give "12-ABC-5".
                        String promoKey = jArray.getJSONObject(i).getString("package_id") + "-" + jArray.getJSONObject(i).getString("package_code") + "-" + jArray.getJSONObject(i).getString("count");
                        if (promoKey.equalsIgnoreCase(selectedPromoString)) {
                            packageId = packageIDInner;
                            promoCode = jArray.getJSONObject(i).getString("package_code");
                            priceRide = jArray.getJSONObject(i).getString("priceperride");
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The preview opens whether or not a package matched.
        getOrderPreview();
    }

    /**
     * Loads the user's purchased packages, using the user id stored in SharedPref as cid. Every
     * outcome (failure, empty body, missing or empty "package" array, parse error) still gives the
     * spinner "Select Promo Code" and "Wallet" as its first two items; package keys follow only
     * when the array has entries.
     */
    private void getAvailablePromos() {
        WebServices ws = new WebServices(mContext);
        RequestParams params = new RequestParams();
        params.put("cid", SharedPref.read("PREF_USER_ID", ""));
        ws.invokeWebService(params, "GET_PACKAGE_PURCHASED", new WSResponnse() {
            @Override
            public void onResponse(boolean success, String response) {
                if (success) {
                    ArrayList<String> stringArrayList;
                    try {
                        stringArrayList = new ArrayList<>();
                        if (response == null || response.isEmpty()) {
                            stringArrayList.add("Select Promo Code");
                            stringArrayList.add("Wallet");
                        } else {
                            JSONObject jObj = new JSONObject(response);
                            if (jObj.has("package")) {
                                // Kept in a field so checkandsetPrmosFirst can look up
                                // package_code and priceperride for the chosen key.
                                jArray = jObj.getJSONArray("package");
                                if (jArray.length() > 0) {
                                    stringArrayList.add("Select Promo Code");
                                    stringArrayList.add("Wallet");
                                    for (int i = 0; i < jArray.length(); i++) {
                                        stringArrayList.add(jArray.getJSONObject(i).getString("package_id") + "-" + jArray.getJSONObject(i).getString("package_code") + "-" + jArray.getJSONObject(i).getString("count"));
                                    }
                                } else {
                                    stringArrayList.add("Select Promo Code");
                                    stringArrayList.add("Wallet");
                                }
                            } else {
                                stringArrayList.add("Select Promo Code");
                                stringArrayList.add("Wallet");
                            }
                        }
                        setAdapter(stringArrayList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A new list is built so that items added before the parse error are
                        // dropped and only the two fixed choices remain.
                        stringArrayList = new ArrayList<>();
                        stringArrayList.add("Select Promo Code");
                        stringArrayList.add("Wallet");
                        setAdapter(stringArrayList);
                    }
                } else {
                    ArrayList<String> stringArrayList = new ArrayList<>();
                    stringArrayList.add("Select Promo Code");
                    stringArrayList.add("Wallet");
                    setAdapter(stringArrayList);
                }
            }
        });
    }

    /**
     * Each call replaces the promo adapter and records the selected item's text, which submit
     * validation and pricing read later.
     */
    private void setAdapter(ArrayList<String> stringArrayList) {
        ArrayAdapter arrayAdapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_item, stringArrayList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPromo.setAdapter(arrayAdapter);
        spPromo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedPromoString = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Builds the confirmation dialog from jsonObject. Pickup and drop text are built from location
     * plus sublocation, and the fare is sedfare times the day count, rounded. Pressing the
     * dialog's button, with the terms box ticked, starts the booking. The adjusted end date and
     * the quantity are read only at that point.
     */
    private void getOrderPreview() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.item_avail, null);
        builder.setView(itemView);
        final AlertDialog alertDialog = builder.create();
        TextView tvRouteId = (TextView) itemView.findViewById(R.id.tvRouteId);
        TextView tvDropAt = (TextView) itemView.findViewById(R.id.tvDropAt);
        TextView tvPickUpTime = (TextView) itemView.findViewById(R.id.tvPickUpTime);
        TextView tvDuration = (TextView) itemView.findViewById(R.id.tvDuration);
        TextView tvFare = (TextView) itemView.findViewById(R.id.tvFare);
        TextView tvFareText = (TextView) itemView.findViewById(R.id.tvFareText);
        TextView tvDistance = (TextView) itemView.findViewById(R.id.tvDistance);
        TextView tvPickUpAt = (TextView) itemView.findViewById(R.id.tvPickUpAt);
        try {
            tvRouteId.setText(jsonObject.getString("rid"));
            String fromloc = jsonObject.getString("fromloc");
            String fromsubloc = jsonObject.getString("fromsubloc");
            String pickup = "";
            // When the sublocation equals the location, ignoring case, the name is shown once; for
            // example "Central" and "central" show "Central", while "Central" and "Gate 2" show
            // "Central Gate 2".
            if (fromloc.equalsIgnoreCase(fromsubloc)) {
                pickup = fromloc;
            } else {
                pickup = fromloc + " " + fromsubloc;
            }
            tvPickUpAt.setText(pickup);
            String toloc = jsonObject.getString("toloc");
            String tosubloc = jsonObject.getString("tosubloc");
            String drop = "";
            if (toloc.equalsIgnoreCase(tosubloc)) {
                drop = toloc;
            } else {
                drop = toloc + " " + tosubloc;
            }
            tvDropAt.setText(drop);
            String time = jsonObject.getString("starttime");
            // starttime goes through get12HourFormat, so the preview shows the server time in
            // 12-hour form.
            tvPickUpTime.setText(OnGoConstants.get12HourFormat(time));
            tvDuration.setText(timeN + " (approx)");
            tvDistance.setText(distance);
            String price = jsonObject.getString("sedfare");
            String finalPrice = "";
            // For a sedfare of "100", monthly gives 100 × 31 = 3100, then 3100 − 310 = 2790.
            // Weekly gives 700 and fortnightly 1500, both with no reduction.
            if (bookingTypeCount == 31) {
                float priceFloat = Float.parseFloat(price);
                float totalFloat = priceFloat * bookingTypeCount;
                // monthly bookings get a 10% discount
                double finalWithDisc = totalFloat - totalFloat * 0.1;
                float finalFloat = (float) finalWithDisc;
                finalPrice = String.valueOf(Math.round(finalFloat));
            } else {
                float priceFloat = Float.parseFloat(price);
                float totalFloat = priceFloat * bookingTypeCount;
                finalPrice = String.valueOf(Math.round(totalFloat));
            }
            // Wallet bookings show the computed total; package bookings show the package's
            // priceperride unchanged, not multiplied by the day count.
            if (selectedPromoString.equalsIgnoreCase("Wallet")) {
                tvFare.setText("₹ " + finalPrice);
            } else {
                tvFare.setText("₹ " + priceRide);
            }
            final Spinner spQuantity = (Spinner) itemView.findViewById(R.id.spQuantity);
            final Button btSubmit = (Button) itemView.findViewById(R.id.btSubmit);
            final CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
            TextView tvTerms = (TextView) itemView.findViewById(R.id.tvTerms);
            tvTerms.setPaintFlags(tvTerms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            tvTerms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, WerbViewActivity.class));
                }
            });
            // The quantity spinner lists 1 through capac; with capac set to 1 it holds the single
            // item "1".
            int capac = 1;
            if (capac > 0) {
                ArrayList<String> stringArrayList = new ArrayList<>();
                for (int i = 1; i <= capac; i++) {
                    stringArrayList.add(String.valueOf(i));
                }
                ArrayAdapter arrayAdapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_item, stringArrayList);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spQuantity.setAdapter(arrayAdapter);
            }
            // Converted when the dialog is built, so the parse in the button handler expects
            // yyyy-MM-dd text. If that parse fails, finalEndDate stays empty and is sent as empty.
            conertedEndDate = OnGoConstants.convertDateLocalToServer(tvEndDate.getText().toString());
            // Copied into a final local so the anonymous click listener can capture the computed
            // fare.
            final String finalPrice1 = finalPrice;
            btSubmit.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onClick(View v) {
                    String finalEndDate = "";
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        Date myDate = format.parse(conertedEndDate);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(myDate);
                        // The edate sent is one day after the displayed end date; a period ending
                        // on the 16th is sent as the 17th.
                        cal.add(Calendar.DATE, 1);
                        finalEndDate = format.format(cal.getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // With the terms box unticked, the tap does nothing and the dialog stays open.
                    if (checkBox.isChecked()) {
                        alertDialog.dismiss();
                        String walletAmount = SharedPref.read("PREF_WALLET_AMOUNT", "");
                        if (selectedPromoString.equalsIgnoreCase("Wallet")) {
                            // A wallet booking with an empty or "0" stored balance goes to
                            // MainActivity with startWallet "Yes", and finishAffinity closes this
                            // activity's task stack.
                            if (walletAmount == null || walletAmount.isEmpty() || walletAmount.equalsIgnoreCase("0")) {
                                Intent intent = new Intent(mContext, MainActivity.class);
                                intent.putExtra("startWallet", "Yes");
                                mContext.startActivity(intent);
                                ((Activity) mContext).finishAffinity();
                            } else {
                                submitFormBooking(jsonObject, spQuantity.getSelectedItem().toString(), finalPrice1, finalEndDate);
                            }
                        } else {
                            submitFormBooking(jsonObject, spQuantity.getSelectedItem().toString(), finalPrice1, finalEndDate);
                        }
                    }
                }
            });
        } catch (JSONException e1) {
        }
        alertDialog.show();
    }

    /**
     * Books the ride. The total is quantity times price, rounded; quantity "1" and price "2790"
     * give 2790. Wallet bookings go ahead only when the stored balance covers that total. Package
     * bookings skip the balance check. On a success flag of "1", the ticket fields are stored and
     * the wallet balance is refreshed before the summary opens.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void submitFormBooking(final JSONObject jsonObject, final String quantity, final String price, String finalEndDate) {
        float priceFloat = Float.parseFloat(price);
        float totalFloat = Float.parseFloat(quantity) * priceFloat;
        final int roundedTotal = Math.round(totalFloat);
        String walletAmount = SharedPref.read("PREF_WALLET_AMOUNT", "");
        // An empty stored balance counts as 0, so a wallet booking then always goes to the wallet
        // screen.
        float walletFloat = walletAmount.isEmpty() ? 0 : Float.parseFloat(walletAmount);
        String totalPrice = String.valueOf(roundedTotal);
        String urlParams = null;
        try {
            // paytype carries packageId and promocode carries the package code. The travel date is
            // taken from tvDate again here, so edits after the preview are reflected. If rid
            // cannot be read, urlParams stays null.
            urlParams = GetApis.getBaseUrl(mContext) + "/mobileapi/book.php?&cid=" + SharedPref.read("PREF_USER_ID", "") + "&rid=" + jsonObject.getString("rid") + "&tdate=" +
                    OnGoConstants.convertDateLocalToServer(tvDate.getText().toString()) + "&qty=" + quantity + "&paytype=" + packageId + "&promocode=" + promoCode + "&edate=" + finalEndDate;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (selectedPromoString.equalsIgnoreCase("Wallet")) {
            // Compares the float balance with the rounded total; a balance of 2789.5 against 2790
            // is not enough.
            if (walletFloat >= roundedTotal) {
                new APICall(null, urlParams, mContext, new APICall.APIRespose() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onResponse(String result) {
                        if (result == null || result.isEmpty()) {
                            OnGoConstants.toast("Something went wrong", mContext);
                        } else {
                            try {
                                JSONObject jObj = new JSONObject(result);
                                if (jObj.getString("success").equalsIgnoreCase("1")) {
                                    // Stored in fields because showAlert reads the ticket id,
                                    // reference and booking time from the fragment, not from its
                                    // parameters.
                                    ticketId = jObj.getString("ticket ID");
                                    refId = jObj.getString("refId");
                                    bookedAt = jObj.getString("bookedAt");
                                    // The wallet path reports the computed total as the amount
                                    // paid, while the package path reports priceRide.
                                    getWalletAmount(jsonObject, quantity, totalPrice);
                                } else {
                                    OnGoConstants.toast(jObj.getString("message"), mContext);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).execute();
            } else {
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.putExtra("startWallet", "Yes");
                mContext.startActivity(intent);
                ((Activity) mContext).finishAffinity();
            }
        } else {
            new APICall(null, urlParams, mContext, new APICall.APIRespose() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onResponse(String result) {
                    if (result == null || result.isEmpty()) {
                        OnGoConstants.toast("Something went wrong", mContext);
                    } else {
                        try {
                            JSONObject jObj = new JSONObject(result);
                            if (jObj.getString("success").equalsIgnoreCase("1")) {
                                ticketId = jObj.getString("ticket ID");
                                refId = jObj.getString("refId");
                                bookedAt = jObj.getString("bookedAt");
                                getWalletAmount(jsonObject, quantity, priceRide);
                            } else {
                                OnGoConstants.toast(jObj.getString("message"), mContext);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).execute();
        }

    }

    /**
     * Refreshes the stored wallet balance after a booking. The summary dialog opens whether the
     * request succeeds, returns nothing or fails to parse; the stored value changes only when the
     * response contains "amt".
     */
    private void getWalletAmount(final JSONObject jsonObject, final String quantity, final String finalPrice) {
        String urlParams = GetApis.getBaseUrl(mContext) + "/mobileapi/showamt.php?cid=" + SharedPref.read("PREF_USER_ID", "");
        new APICall(null, urlParams, mContext, new APICall.APIRespose() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onResponse(String result) {
                if (result != null && !result.isEmpty()) {
                    try {
                        JSONObject jObj = new JSONObject(result);
                        if (jObj.has("amt")) {
                            SharedPref.write("PREF_WALLET_AMOUNT", jObj.getString("amt"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                showAlert(jsonObject, quantity, finalPrice);
            }
        }).execute();
    }

    /**
     * Shows the booking summary as a non-cancelable dialog. Its only exit is OK, which restarts
     * MainActivity and clears the task, so the form cannot be reused after a booking.
     */
    private void showAlert(JSONObject jsonObject, String quantity, String finalPrice) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = layoutInflater.inflate(R.layout.sapmle_layout, null, false);
        builder.setView(rootView);
        final android.app.AlertDialog alertDialog = builder.create();
        TextView textView = (TextView) rootView.findViewById(R.id.tvOk);
        textView.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, MainActivity.class));
                ((Activity) mContext).finishAffinity();
            }
        });
        TextView tvName = (TextView) rootView.findViewById(R.id.tvName);
        TextView tv_dropat = (TextView) rootView.findViewById(R.id.tv_dropat);
        TextView tv_travel_date = (TextView) rootView.findViewById(R.id.tv_travel_date);
        TextView tv_travel_duration = (TextView) rootView.findViewById(R.id.tv_travel_duration);
        TextView tv_distance = (TextView) rootView.findViewById(R.id.tv_distance);
        TextView tv_seats = (TextView) rootView.findViewById(R.id.tv_seats);
        TextView tv_paid_amt = (TextView) rootView.findViewById(R.id.tv_paid_amt);
        TextView tv_ref_id = (TextView) rootView.findViewById(R.id.tv_ref_id);
        TextView tv_Booked_at_new = (TextView) rootView.findViewById(R.id.tv_Booked_at_new);
        TextView tv_Booked_at = (TextView) rootView.findViewById(R.id.tv_Booked_at);
        TextView tvTickeID = (TextView) rootView.findViewById(R.id.tvTickeID);
        tvTickeID.setText(ticketId);
        String pickup = "";
        String drop = "";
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
            // refId and bookedAt are set inside the try, so a missing location key also leaves
            // them blank.
            tv_ref_id.setText(refId);
            tv_Booked_at_new.setText(bookedAt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        tv_dropat.setText(drop);
        // tv_Booked_at receives the pickup text built above, while tv_Booked_at_new shows the
        // server's bookedAt value.
        tv_Booked_at.setText(pickup);
        tvName.setText(SharedPref.read("PREF_USER_NAME", ""));
        // The summary shows the travel date in the converted server format, not the text from
        // tvDate.
        tv_travel_date.setText(OnGoConstants.convertDateLocalToServer(tvDate.getText().toString()));
        tv_travel_duration.setText(timeN);
        tv_distance.setText(distance);
        tv_paid_amt.setText(finalPrice);
        tv_seats.setText(quantity);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Any pickup or drop sublocation selection, including one made when a new adapter is set,
     * triggers the availability check again.
     */
    private void setselctedListners() {
        spPickupAt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                checktoGetStartTime();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spDropAt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                checktoGetStartTime();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Scans every availability entry with no early exit, so if several share a start time the last
     * one wins. selectedTime is updated even when nothing matches, and then fare, rid and
     * jsonObject keep their earlier values.
     */
    private void checkwithselectedItem(String itemAtPosition) {
        selectedTime = itemAtPosition;
        if (jAvailability != null && jAvailability.length() > 0) {
            for (int i = 0; i < jAvailability.length(); i++) {
                try {
                    JSONObject jInner = jAvailability.getJSONObject(i);
                    String startTime = jInner.getString("starttime");
                    if (startTime.equalsIgnoreCase(itemAtPosition)) {
                        fare = jInner.getString("sedfare");
                        rid = jInner.getString("rid");
                        jsonObject = jInner;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The EditText, label and RatingBar go into fields so submitRating can read them when the
     * dialog's button is pressed.
     */
    private void showRatingAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = layoutInflater.inflate(R.layout.dialog_rating, null, false);
        builder.setView(rootView);
        final AlertDialog alertDialog = builder.create();
        etRateInfo = (EditText) rootView.findViewById(R.id.etRateInfo);
        Button btn_submit = (Button) rootView.findViewById(R.id.btn_submit);
        tvRateComment = (TextView) rootView.findViewById(R.id.tvRateComment);
        rateBar = (RatingBar) rootView.findViewById(R.id.rateBar);
        rateBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                // 0 hides the label. Each later band is open below and closed above, so 1.0 is
                // "BAD", 2.5 is "GOOD" and 4.5 is "EXCELLENT".
                if (rating == 0) {
                    tvRateComment.setVisibility(View.GONE);
                } else {
                    tvRateComment.setVisibility(View.VISIBLE);
                    if (rating > 0 && rating <= 1) {
                        tvRateComment.setText("BAD");
                    } else if (rating > 1 && rating <= 2) {
                        tvRateComment.setText("POOR");
                    } else if (rating > 2 && rating <= 3) {
                        tvRateComment.setText("GOOD");
                    } else if (rating > 3 && rating <= 4) {
                        tvRateComment.setText("VERY GOOD");
                    } else if (rating > 4 && rating <= 5) {
                        tvRateComment.setText("EXCELLENT");
                    }
                }
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRating(alertDialog);
            }
        });
        alertDialog.show();
    }

    /**
     * Sends name, email and review URL-encoded as UTF-8, and the rating as a float string such as
     * "4.0". Only a "success" value of "1" counts as accepted; then the dialog closes, the user's
     * Firebase ratings node is deleted and MainActivity restarts. Any other reply shows the
     * server-problem toast and leaves the dialog open.
     */
    private void submitRating(final AlertDialog alertDialog) {
        String urlParams = GetApis.getBaseUrl(mContext) + "/mobileapi/feedback.php?name=" + URLEncoder.encode(SharedPref.read("PREF_USER_NAME", ""), StandardCharsets.UTF_8) +
                "&rate=" + rateBar.getRating() + "&email=" + URLEncoder.encode(SharedPref.read("PREF_USER_EMAIL", ""), StandardCharsets.UTF_8) + "&review=" + URLEncoder.encode(etRateInfo.getText().toString(), StandardCharsets.UTF_8);
        new APICall(null, urlParams, mContext, new APICall.APIRespose() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onResponse(String result) {
                if (result == null || result.isEmpty()) {
                    OnGoConstants.toast("Internal Server problem try again later", mContext);
                } else {
                    try {
                        JSONObject jObj = new JSONObject(result);
                        if (jObj.has("success")) {
                            if (jObj.getString("success").equalsIgnoreCase("1")) {
                                alertDialog.dismiss();
                                OnGoConstants.toast("Review submitted successfully", mContext);
                                // Writing null deletes Ratings/<user id>, so the banner has
                                // nothing to show after the restart.
                                FirebaseDatabase.getInstance().getReference("Ratings").child(SharedPref.read("PREF_USER_ID", "")).setValue(null);
                                startActivity(new Intent(mContext, MainActivity.class));
                                ((Activity) mContext).finishAffinity();
                            } else {
                                OnGoConstants.toast("Internal Server problem try again later", mContext);
                            }
                        } else {
                            OnGoConstants.toast("Internal Server problem try again later", mContext);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).execute();
    }

    /**
     * Listens to Ratings/<user id> for as long as the view exists. When the node holds data, its
     * "from" and "to" children are read as strings into the banner text and the banner is made
     * visible. A null value leaves the banner as it is.
     */
    private void checkFirebaseRating() {
        ratingReference = FirebaseDatabase.getInstance().getReference("Ratings").child(SharedPref.read("PREF_USER_ID", ""));
        ratingListener = ratingReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    String from = dataSnapshot.child("from").getValue().toString();
                    String to = dataSnapshot.child("to").getValue().toString();
                    tvRateText.setText("FROM " + from + " TO " + to);
                    rlBottom.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Request code 1 covers both pickers. A "Type" of "Pick", ignoring case, fills the pickup
     * point; any other value is treated as a drop point. Each then loads its sublocations.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (data.getStringExtra("Type").equalsIgnoreCase("Pick")) {
                    tvPickUpPoint.setText(data.getStringExtra("Selected"));
                    loadpickusubs(data.getStringExtra("Selected"));
                } else {
                    tvDropPoint.setText(data.getStringExtra("Selected"));
                    loaddropSubs(data.getStringExtra("Selected"));
                }
            }
        }
    }

    /**
     * Availability is fetched only when pickup, drop and start date all hold real values, so the
     * calls made from many listeners are harmless until the form is complete.
     */
    private void checktoGetStartTime() {
        if (tvPickUpPoint.getText().toString() != null && !tvPickUpPoint.getText().toString().isEmpty() && !tvPickUpPoint.getText().toString().equalsIgnoreCase("Select Pickup Point")) {
            if (tvDropPoint.getText().toString() != null && !tvDropPoint.getText().toString().isEmpty() && !tvDropPoint.getText().toString().equalsIgnoreCase("Select Drop Point")) {
                if (tvDate.getText().toString() != null && !tvDate.getText().toString().isEmpty() && !tvDate.getText().toString().equalsIgnoreCase("Select Start Date")) {
                    getAvailabilityAndLoadInSpinner();
                }
            }
        }
    }

    /**
     * Queries availability with URL-encoded from/to names and the converted start date. Entries
     * fill the time spinner with their starttime strings, and distance and time are updated only
     * when present. An empty body, a missing array or an empty array clears the spinner and shows
     * a toast; a JSON error is only logged.
     */
    private void getAvailabilityAndLoadInSpinner() {
        String urlParams = GetApis.getBaseUrl(mContext) + "/mobileapi/availability.php?from=" + URLEncoder.encode(tvPickUpPoint.getText().toString(), StandardCharsets.UTF_8) + "&to=" +
                URLEncoder.encode(tvDropPoint.getText().toString(), StandardCharsets.UTF_8) + "&st=" + OnGoConstants.convertDateLocalToServer(tvDate.getText().toString());
        new APICall(null, urlParams, mContext, new APICall.APIRespose() {
            @Override
            public void onResponse(String result) {
                if (result == null || result.isEmpty()) {
                    spTime.setAdapter(null);
                    OnGoConstants.toast("Something went wrong", mContext);
                } else {
                    try {
                        JSONObject jObj = new JSONObject(result);
                        if (jObj.has("Availability")) {
                            // Assigned before the length check, so an empty result also replaces
                            // the earlier entries.
                            jAvailability = jObj.getJSONArray("Availability");
                            if (jAvailability.length() > 0) {
                                if (jObj.has("distance")) {
                                    distance = jObj.getString("distance");
                                }
                                if (jObj.has("time")) {
                                    timeN = jObj.getString("time");
                                }
                                ArrayList<String> stringArrayList = new ArrayList<>();
                                for (int i = 0; i < jAvailability.length(); i++) {
                                    stringArrayList.add(jAvailability.getJSONObject(i).getString("starttime"));
                                }
                                ArrayAdapter arrayAdapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_item, stringArrayList);
                                arrayAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                                spTime.setAdapter(arrayAdapter);
                                // Choosing a time, including the first item when the adapter is
                                // set, copies the matching entry into jsonObject.
                                spTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        checkwithselectedItem(parent.getItemAtPosition(position).toString());
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                            } else {
                                spTime.setAdapter(null);
                                OnGoConstants.toast("Timings are not available for this preferences", mContext);
                            }
                        } else {
                            spTime.setAdapter(null);
                            OnGoConstants.toast("Timings are not available for this preferences", mContext);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).execute();
    }

    /**
     * Fetches drop sublocations for the chosen drop point. A non-empty list replaces the drop
     * spinner and re-runs the availability check; an empty reply, an empty list or a JSON error
     * leaves the spinner as it was.
     */
    private void loaddropSubs(String selected) {
        String urlParams = GetApis.getBaseUrl(mContext) + "/mobileapi/toloc.php?toloc=" + URLEncoder.encode(selected, StandardCharsets.UTF_8);
        new APICall(null, urlParams, mContext, new APICall.APIRespose() {
            @Override
            public void onResponse(String result) {
                if (result != null && !result.isEmpty()) {
                    try {
                        JSONObject jObj = new JSONObject(result);
                        if (jObj.has("subloc")) {
                            JSONArray sublocArray = jObj.getJSONArray("subloc");
                            if (sublocArray.length() > 0) {
                                ArrayList<String> stringArrayList = new ArrayList<>();
                                for (int i = 0; i < sublocArray.length(); i++) {
                                    stringArrayList.add(sublocArray.getJSONObject(i).getString("tosubloc"));
                                }
                                ArrayAdapter arrayAdapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_item, stringArrayList);
                                arrayAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                                spDropAt.setAdapter(arrayAdapter);
                                checktoGetStartTime();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).execute();
    }

    /**
     * Same flow for pickup sublocations, reading "fromsubloc" from each entry into the pickup
     * spinner.
     */
    private void loadpickusubs(String selected) {
        String urlParams = GetApis.getBaseUrl(mContext) + "/mobileapi/fromloc.php?fromloc=" + URLEncoder.encode(selected, StandardCharsets.UTF_8);
        new APICall(null, urlParams, mContext, new APICall.APIRespose() {
            @Override
            public void onResponse(String result) {
                if (result != null && !result.isEmpty()) {
                    try {
                        JSONObject jObj = new JSONObject(result);
                        if (jObj.has("subloc")) {
                            JSONArray sublocArray = jObj.getJSONArray("subloc");
                            if (sublocArray.length() > 0) {
                                ArrayList<String> stringArrayList = new ArrayList<>();
                                for (int i = 0; i < sublocArray.length(); i++) {
                                    stringArrayList.add(sublocArray.getJSONObject(i).getString("fromsubloc"));
                                }
                                ArrayAdapter arrayAdapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_item, stringArrayList);
                                arrayAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                                spPickupAt.setAdapter(arrayAdapter);
                                checktoGetStartTime();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).execute();
    }

    /**
     * Supplies one inflated pager_item per carousel image. isViewFromObject and destroyItem cast
     * the page object to LinearLayout, so the layout's root must be a LinearLayout.
     */
    class CustomPagerAdapter extends PagerAdapter {

        /**
         * Shadows the fragment's mContext and is used only to get the inflater.
         */
        Context mContext;
        LayoutInflater mLayoutInflater;

        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mResources.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
            imageView.setImageResource(mResources[position]);
            // The page view is added to the container here and returned as its key, which is why
            // isViewFromObject compares by identity.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }
    }
}
