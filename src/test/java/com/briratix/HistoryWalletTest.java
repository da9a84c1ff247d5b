/*
 * Covers MainActivity's History and Wallet tabs and the screens they open: ride history with
 * status buttons, driver details and calling, cancelling with a refund, live tracking on a map,
 * wallet top-ups through PaytmPaymentActivity, and WalletHistoryActivity. Each test first shapes
 * the server's state through its HTTP pages and the BackendServer hooks picked, allocate and
 * markPaid, and only then builds the activity, so the screen's first load already sees that state.
 * book, pullToRefresh, topUp, orderOf and finishPayment act out what a rider or the payment
 * gateway would do, and driverAt writes a driver position to Firebase, which the tracking screen
 * follows.
 */
package com.briratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.location.Address;
import android.location.Geocoder;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.PaytmPaymentActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.FirebaseDatabase;
import com.utils.OnGoConstants;
import com.utils.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HistoryWalletTest extends AppTestCase {

    private String book(String id, String rid, int daysFromToday) throws Exception {
        // ISO dates; the booking runs one day, ending the day after it starts, paid from the
        // wallet.
        String date = java.time.LocalDate.now().plusDays(daysFromToday).toString();
        String end = java.time.LocalDate.now().plusDays(daysFromToday + 1).toString();
        call("book.php?cid=" + id + "&rid=" + rid + "&tdate=" + date + "&qty=1&paytype=wallet&promocode=&edate=" + end);
        // Returns the first history entry's tid, relying on the server listing the newest booking
        // first.
        return call("history.php?cid=" + id).getJSONArray("History").getJSONObject(0).getString("tid");
    }

    private static RecyclerView historyList(MainActivity main) throws Exception {
        RecyclerView list = main.findViewById(R.id.hisRecycler);
        waitFor("the history", () -> list.getAdapter() != null);
        return list;
    }

    /** Pulls the history list down, as the rider does to refresh it. */
    private static SwipeRefreshLayout pullToRefresh(MainActivity main) {
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        return swipe;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historyShowsEachBookingWithItsStatus() throws Exception {
        String id = logIn(newMobile(), 500);
        // Four bookings in four states: this one cancelled on the server, the next picked up, the
        // next given driver D1, the last left as booked two days out.
        String cancelled = book(id, "R105", 1);
        call("cancel.php?cid=" + id + "&tid=" + cancelled + "&res=Plans%20changed&pno=1");
        backend.picked(book(id, "R104", 1));
        backend.allocate(book(id, "R103", 1), "D1");
        book(id, "R101", 2);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.hisRecycler);
        // Rows come newest first, so row 0 is the R101 booking two days out.
        waitFor("the history", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        View fresh = row(list, 0);
        assertEquals("Ameerpet", text(fresh, R.id.tvFrom));
        assertEquals("Hitech City", text(fresh, R.id.tvTo));
        assertEquals(BookingTest.localDate(2) + " 08:00 AM", text(fresh, R.id.tvDateTime));
        assertEquals("₹ 60", text(fresh, R.id.tvFare));
        assertEquals("1", text(fresh, R.id.tvQuantity));
        // Per row, newest first: status text, whether Cancel shows and whether Track shows; Cancel
        // is offered before boarding and Track once a driver is assigned.
        String[][] expected = {{"Submitted", "VISIBLE", "GONE"}, {"Accepted", "VISIBLE", "VISIBLE"}, {"Boarded", "GONE", "VISIBLE"}, {"Cancelled", "GONE", "GONE"}};
        for (int i = 0; i < expected.length; i++) {
            View row = row(list, i);
            assertEquals(expected[i][0], text(row, R.id.btStatus));
            assertEquals(expected[i][1], row.findViewById(R.id.tvCancel).getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE");
            assertEquals(expected[i][2], row.findViewById(R.id.tvTrack).getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE");
        }

        book(id, "R102", 3);
        SwipeRefreshLayout swipe = pullToRefresh(main);
        // The count must reach 5 and the refresh indicator stop, showing the list reloaded from
        // the server and finished.
        waitFor("the refreshed history", () -> list.getAdapter().getItemCount() == 5 && !swipe.isRefreshing());
    }

    @Test
    public void aRiderWithNoBookingsSeesTheNoDataTextUntilABookingLoads() throws Exception {
        String id = logIn(newMobile(), 500);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no bookings the history shows tvNoData.
        waitFor("the no-data text", () -> main.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
        book(id, "R101", 1);
        pullToRefresh(main);
        waitForRows(main.findViewById(R.id.hisRecycler), 1);
        assertEquals(View.GONE, main.findViewById(R.id.tvNoData).getVisibility());
    }

    @Test
    public void driverDetailsAndCallingThem() throws Exception {
        String id = logIn(newMobile(), 1000);
        // Eight bookings; i % 3 == 1 gives a driver to i = 1, 4 and 7.
        for (int i = 0; i < 8; i++) {
            String tid = book(id, "R101", 1);
            if (i % 3 == 1) {
                backend.allocate(tid, "D1");
            }
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = waitForRows(main.findViewById(R.id.hisRecycler), 8);
        // Rows are recycled while scrolling: only a booking with a driver links to one.
        for (int i = 7; i >= 0; i--) {
            // Walking from the last row to the first makes the list reuse views across allocated
            // and unallocated bookings.
            View row = row(list, i);
            TextView bookingId = row.findViewById(R.id.tvBookingId);
            boolean allocated = "Accepted".equals(text(row, R.id.btStatus));
            // A reused row must lose the click listener and underline when it now holds an
            // unallocated booking.
            assertEquals(allocated, bookingId.hasOnClickListeners());
            assertEquals(allocated, (bookingId.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        }
        // Row 0 is the newest booking, i = 7, which has driver D1.
        row(list, 0).findViewById(R.id.tvBookingId).performClick();
        waitFor("the driver", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tvDriverName) != null);
        Dialog driver = ShadowDialog.getLatestDialog();
        assertEquals("Ravi Kumar", ((TextView) driver.findViewById(R.id.tvDriverName)).getText().toString());
        assertEquals("5550100101", ((TextView) driver.findViewById(R.id.tvDriverNumber)).getText().toString());
        shadowOf(main).clearNextStartedActivities();
        driver.findViewById(R.id.imgCall).performClick();
        // The first tap only asks for CALL_PHONE.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        driver.findViewById(R.id.imgCall).performClick();
        // With the permission granted, the second tap dials the driver's number.
        assertEquals("tel:5550100101", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void cancelABookingRefundsTheWallet() throws Exception {
        String id = logIn(newMobile(), 500);
        book(id, "R103", 1);
        // The stored balance is set below 500 so the refund shows as a change back to 500.
        SharedPref.write(OnGoConstants.PREF_WALLET_AMOUNT, "425");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = historyList(main);
        row(list, 0).findViewById(R.id.tvCancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the reason", () -> ShadowDialog.getLatestDialog().findViewById(R.id.etReason) != null);
        Dialog reason = ShadowDialog.getLatestDialog();
        reason.findViewById(R.id.btSubmit).performClick();
        // An empty reason is refused with a toast and the dialog stays open.
        assertEquals("Please Enter Reason", ShadowToast.getTextOfLatestToast());
        ((EditText) reason.findViewById(R.id.etReason)).setText("Working from home");
        reason.findViewById(R.id.btSubmit).performClick();
        waitFor("the cancel alert", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tvOk) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOk).performClick();
        // After the final alert the app starts MainActivity again.
        assertEquals(MainActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
        assertEquals("500", SharedPref.read(OnGoConstants.PREF_WALLET_AMOUNT, ""));
        // The server now lists the booking as Cancel.
        assertEquals("Cancel", call("history.php?cid=" + id).getJSONArray("History").getJSONObject(0).getString("status"));
    }

    @Test
    public void trackARideOnTheMap() throws Exception {
        String id = logIn(newMobile(), 500);
        // Allocating driver D2 makes the Track button show.
        backend.allocate(book(id, "R101", 1), "D2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = historyList(main);
        shadowOf(main).clearNextStartedActivities();
        row(list, 0).findViewById(R.id.tvTrack).performClick();
        // As with calling, the first tap only requests fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(main).clearNextStartedActivities();
        row(list, 0).findViewById(R.id.tvTrack).performClick();
        Intent track = shadowOf(main).getNextStartedActivity();
        // deliveryLocation carries the pick-up point name followed by Hyderabad, and did the
        // allocated driver.
        assertEquals("Ameerpet Hyderabad", track.getStringExtra("deliveryLocation"));
        assertEquals("D2", track.getStringExtra("did"));

        Address pickUp = new Address(Locale.getDefault());
        pickUp.setLatitude(17.4375);
        pickUp.setLongitude(78.4482);
        ActivityController<MapViewTrackActivity> controller = Robolectric.buildActivity(MapViewTrackActivity.class, track).create();
        // The screen's geocoder exists after create; its shadow is given the pick-up address
        // before the screen starts.
        shadowOf((Geocoder) ReflectionHelpers.getField(controller.get(), "geocoder")).setFromLocation(Collections.singletonList(pickUp));
        controller.start().resume().visible();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMap -> map[0] = googleMap);
        waitFor("the map", () -> map[0] != null);
        // Before any driver update the camera target is 17.4483 and only the pick-up marker is
        // shown.
        assertEquals(17.4483, map[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals(1, map[0].getMarkers().size());
        assertEquals(17.4375, map[0].getMarkers().get(0).getPosition().latitude, 1e-9);

        driverAt("D2", 17.40, 78.40);
        // The first position adds the driver marker and sets zoom 15.
        waitFor("the driver marker", () -> map[0].getMarkers().size() == 2);
        Marker driver = map[0].getMarkers().get(1);
        assertEquals(15f, map[0].getCameraPosition().zoom, 0);
        driverAt("D2", 17.42, 78.43);
        // A later position moves the same marker; the camera stays on the first driver position,
        // 17.40.
        waitFor("the driver to move", () -> driver.getPosition().latitude == 17.42);
        assertEquals(17.40, map[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals(2, map[0].getMarkers().size());

        // Once destroyed the screen stops following the driver: after a looper step the marker is
        // still at 17.42.
        controller.destroy();
        driverAt("D2", 17.45, 78.45);
        waitFor("the main looper", () -> true);
        assertEquals(17.42, driver.getPosition().latitude, 1e-9);
    }

    private static void driverAt(String did, double lat, double lng) {
        Map<String, Object> position = new HashMap<>();
        position.put("lat", lat);
        position.put("lng", lng);
        // Writes a map of lat and lng under Drivers/<did>, the node the tracking screen is checked
        // to follow.
        FirebaseDatabase.getInstance().getReference("Drivers").child(did).setValue(position);
    }

    @Test
    public void walletTabFillsTheAmountAndStartsATopUp() throws Exception {
        logIn(newMobile(), 150);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("startWallet", "yes")).setup().get();
        // The 150 credited by logIn shows as Rs 150.
        waitFor("the balance", () -> main.findViewById(R.id.tvWalletAmount) != null
                && "Rs 150".equals(((TextView) main.findViewById(R.id.tvWalletAmount)).getText().toString()));
        // The Wallet and History tabs call at once; once both have answered no progress dialog stays.
        waitFor("the history", () -> main.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
        // Fails while any ProgressDialog is still showing.
        waitFor("no progress dialog", () -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        EditText amount = main.findViewById(R.id.enter_Amount_et);
        int[][] presets = {{R.id.tv_50, 50}, {R.id.tv_200, 200}, {R.id.tv_100, 100}};
        // Each preset replaces the amount; the last one, 100, stays for the top-up.
        for (int[] preset : presets) {
            main.findViewById(preset[0]).performClick();
            assertEquals(String.valueOf(preset[1]), amount.getText().toString());
        }
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.add_money1).performClick();
        Intent topUp = shadowOf(main).getNextStartedActivity();
        assertEquals(PaytmPaymentActivity.class.getName(), topUp.getComponent().getClassName());
        assertEquals("100", topUp.getStringExtra("Amount"));
        amount.setText("");
        main.findViewById(R.id.add_money1).performClick();
        // An empty amount is refused with a toast, and no payment screen starts.
        assertEquals("Please Enter some amount", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.tvViewHistory).performClick();
        assertEquals(WalletHistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTopUpIsCreditedOnlyWhenTheGatewayReportsItPaidAndOnlyOnce() throws Exception {
        String id = logIn(newMobile(), 0);
        // Each topUp opens a new payment screen with a new order.
        PaytmPaymentActivity paid = topUp("100");
        String orderId = orderOf(paid);
        // Marking the order paid before the gateway returns makes this top-up succeed.
        backend.markPaid(orderId);
        finishPayment(paid, orderId);
        waitForToast("Payment Success");
        assertEquals(MainActivity.class.getName(), shadowOf(paid).getNextStartedActivity().getComponent().getClassName());
        assertEquals("100", call("showamt.php?cid=" + id).getString("amt"));
        // Crediting the same order again gives no success and leaves 100, so an order is credited
        // once.
        assertFalse(call("wallet.php?orderid=" + orderId).has("success"));
        assertEquals("100", call("showamt.php?cid=" + id).getString("amt"));

        // Cleared so the next toast check cannot match the success toast.
        ShadowToast.reset();
        PaytmPaymentActivity unpaid = topUp("50");
        assertNotEquals(orderId, orderOf(unpaid));
        // This order is never marked paid.
        finishPayment(unpaid, orderOf(unpaid));
        assertEquals(MainActivity.class.getName(), waitForStarted(unpaid).getComponent().getClassName());
        assertEquals("Payment un successful", ShadowToast.getTextOfLatestToast());
        assertEquals("100", call("showamt.php?cid=" + id).getString("amt"));

        PaytmPaymentActivity leaving = topUp("20");
        // Back shows a confirm dialog; its positive button closes the screen.
        leaving.onBackPressed();
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the payment screen to close", leaving::isFinishing);
    }

    private PaytmPaymentActivity topUp(String amount) throws Exception {
        PaytmPaymentActivity payment = Robolectric.buildActivity(PaytmPaymentActivity.class,
                new Intent(app, PaytmPaymentActivity.class).putExtra("Amount", amount)).setup().get();
        String url = shadowOf((WebView) payment.findViewById(R.id.webView)).getLastLoadedUrl();
        // The WebView opens pgRedirect with the rider id, the amount and an order id of VS plus
        // ten digits.
        assertTrue(url, url.matches(".*/mobileapi/pgRedirect\\.php\\?cid=\\d+&amount=" + amount + "&orderid=VS\\d{10}"));
        // The redirect page must send the gateway back to pgResponse for the same order; the part
        // of the URL from pgRedirect on is fetched under /mobileapi/.
        assertTrue(fetch(url.substring(url.indexOf("pgRedirect"))).contains("pgResponse.php?orderid=" + orderOf(payment)));
        return payment;
    }

    private static String orderOf(PaytmPaymentActivity payment) {
        String url = shadowOf((WebView) payment.findViewById(R.id.webView)).getLastLoadedUrl();
        // orderid is the last parameter, so everything after its 8-character key is the id.
        return url.substring(url.indexOf("orderid=") + 8);
    }

    private void finishPayment(PaytmPaymentActivity payment, String orderId) {
        WebView webView = payment.findViewById(R.id.webView);
        // Calls the page-finished hook with the pgResponse URL directly, which is how the screen
        // learns the gateway has returned.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, app.getString(R.string.server_url) + "/mobileapi/pgResponse.php?orderid=" + orderId);
    }

    @Test
    public void walletHistoryListsWhatWasPaidAndAdded() throws Exception {
        String id = logIn(newMobile(), 600);
        // 600 seeded, then 540 spent on the package.
        String code = buyStarterPackage(id);
        WalletHistoryActivity history = Robolectric.buildActivity(WalletHistoryActivity.class).setup().get();
        View[] tabs = new View[2];
        for (Fragment fragment : history.getSupportFragmentManager().getFragments()) {
            // The two fragments are told apart by their type argument: paid goes to index 0, any
            // other to 1.
            tabs["paid".equals(fragment.getArguments().getString("type")) ? 0 : 1] = fragment.getView();
        }
        View paid = row(waitForRows(tabs[0], 1), 0);
        // The paid entry is the package price, referenced by the package code.
        assertEquals("- 540", text(paid, R.id.tvPaidAmount));
        assertEquals("Trans Id : " + code, text(paid, R.id.tvRefId));
        View added = row(waitForRows(tabs[1], 1), 0);
        assertEquals("+ 600", text(added, R.id.tvPaidAmount));
        // The added entry is the logIn credit, referenced by its SEED order.
        assertEquals("Trans Id : SEED" + id, text(added, R.id.tvRefId));
        // Dated today in ISO form.
        assertEquals("Date : " + java.time.LocalDate.now(), text(added, R.id.tvDateTime));
    }

    @Test
    public void locationSettingsPromptRunsWithoutPlayServices() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities();
        // Called with the app's preferences editor and true; the test passes when nothing throws
        // and no activity is started.
        OnGoConstants.turnGPSOn(main, app.getSharedPreferences(OnGoConstants.PREF_NAME, 0).edit(), true);
        waitFor("the main looper", () -> true);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
