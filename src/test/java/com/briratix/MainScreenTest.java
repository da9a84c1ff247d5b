package com.briratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.login.LoginActivity;
import com.utils.OnGoConstants;
import com.utils.SharedPref;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

public class MainScreenTest extends AppTestCase {

    @Test
    public void homeTabsMenuAndLogout() throws Exception {
        logIn(newMobile(), 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals("Booking", tabs.getTabAt(0).getText());
        assertEquals("History", tabs.getTabAt(1).getText());
        assertEquals("Wallet", tabs.getTabAt(2).getText());

        main.findViewById(R.id.tvBuyPkgs).performClick();
        waitFor("all packages", () -> main.findViewById(R.id.tvPackType) != null);
        assertEquals("All Packages", ((TextView) main.findViewById(R.id.tvPackType)).getText().toString());
        shadowOf(main).clickMenuItem(R.id.menuYourPackages);
        waitFor("your packages", () -> "Your Packages".equals(((TextView) main.findViewById(R.id.tvPackType)).getText().toString()));
        shadowOf(main).clickMenuItem(R.id.menuHome);
        waitFor("home", () -> main.findViewById(R.id.tabLayout) != null);

        shadowOf(main).clickMenuItem(R.id.menuChangePassword);
        assertEquals(ChnagePassword.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.menuContactUs);
        assertEquals(ContactUs.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.menuLogout);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(SharedPref.read(OnGoConstants.PREF_LOGGED_IN, true));
        assertEquals("", SharedPref.read(OnGoConstants.PREF_USER_ID, ""));

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), waitForStarted(splash).getComponent().getClassName());
    }

    @Test
    public void rateTheLastRide() throws Exception {
        String id = logIn(newMobile(), 0);
        Map<String, Object> ride = new HashMap<>();
        ride.put("from", "Ameerpet");
        ride.put("to", "Hitech City");
        FirebaseDatabase.getInstance().getReference("Ratings").child(id).setValue(ride);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View bar = main.findViewById(R.id.rlBottom);
        waitFor("the rating bar", () -> bar.getVisibility() == View.VISIBLE);
        assertEquals("FROM Ameerpet TO Hitech City", ((TextView) main.findViewById(R.id.tvRateText)).getText().toString());
        bar.performClick();
        Dialog rating = ShadowDialog.getLatestDialog();
        RatingBar stars = rating.findViewById(R.id.rateBar);
        TextView label = rating.findViewById(R.id.tvRateComment);
        String[] labels = {"BAD", "POOR", "GOOD", "VERY GOOD", "EXCELLENT"};
        for (int i = 0; i < labels.length; i++) {
            stars.setRating(i + 1);
            assertEquals(labels[i], label.getText().toString());
        }
        stars.setRating(0);
        assertEquals(View.GONE, label.getVisibility());
        stars.setRating(4);
        ((EditText) rating.findViewById(R.id.etRateInfo)).setText("On time & polite driver");
        rating.findViewById(R.id.btn_submit).performClick();
        assertEquals(MainActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
        assertEquals("Review submitted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("On time & polite driver", backend.lastMessage()[3]);
        final Object[] node = {"unread"};
        FirebaseDatabase.getInstance().getReference("Ratings").child(id).addValueEventListener(new com.google.firebase.database.ValueEventListener() {
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                node[0] = snapshot.getValue();
            }

            public void onCancelled(com.google.firebase.database.DatabaseError error) {
            }
        });
        waitFor("the node to be read", () -> !"unread".equals(node[0]));
        assertNull(node[0]);
    }

    @Test
    public void buyAPackageWhenTheBalanceCoversIt() throws Exception {
        String id = logIn(newMobile(), 540);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.openScreen(2, "Packages", false);
        RecyclerView list = waitForRows(main.findViewById(R.id.container), 3);
        View starter = row(list, 0);
        assertEquals("Starter 10 Rides", ((TextView) starter.findViewById(R.id.tvPkgName)).getText().toString());
        assertEquals("₹ 540", ((TextView) starter.findViewById(R.id.tvCost)).getText().toString());
        assertEquals("30 Days", ((TextView) starter.findViewById(R.id.tvValidity)).getText().toString());

        // 540 does not cover the 22-ride package's 1100: a toast, and nothing bought.
        row(list, 1).findViewById(R.id.btBuyNow).performClick();
        confirm();
        waitForToast("No sufficient amount please add money");

        row(list, 0).findViewById(R.id.btBuyNow).performClick();
        confirm();
        assertEquals(MainActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
        // 540 covers the starter package's 540 exactly.
        assertEquals("0", SharedPref.read(OnGoConstants.PREF_WALLET_AMOUNT, ""));
        JSONObject bought = call("purchasedpackage.php?cid=" + id).getJSONArray("package").getJSONObject(0);
        assertEquals(1, call("purchasedpackage.php?cid=" + id).getJSONArray("package").length());

        main.openScreen(3, "Your Packages", false);
        View mine = row(waitForRows(main.findViewById(R.id.container), 1), 0);
        assertEquals("P1", ((TextView) mine.findViewById(R.id.tvPkgName)).getText().toString());
        assertEquals("10", ((TextView) mine.findViewById(R.id.tvRides)).getText().toString());
        assertEquals(OnGoConstants.convertDateServerToLocal(bought.getString("enddate")), ((TextView) mine.findViewById(R.id.tvValidity)).getText().toString());
        assertEquals(View.GONE, mine.findViewById(R.id.btBuyNow).getVisibility());

        main.openScreen(1, "Home", false);
        Spinner promos = waitFor(main, R.id.spPromo);
        waitFor("the promo list", () -> promos.getCount() == 3);
        assertEquals("P1-" + bought.getString("package_code") + "-10", promos.getItemAtPosition(2));
    }

    @Test
    public void carsForARouteFilterAndBook() throws Exception {
        String id = logIn(newMobile(), 160);
        Intent route = new Intent(app, MainActivity.class).putExtra("PickUp", "Ameerpet").putExtra("Drop", "Hitech City")
                .putExtra("Date", BookingTest.localDate(1)).putExtra("EndDate", BookingTest.localDate(1)).putExtra("BookingType", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, route).setup().get();
        RecyclerView cars = waitForRows(main.findViewById(R.id.container), 2);
        assertEquals("Ameerpet Metro Station", ((TextView) row(cars, 0).findViewById(R.id.tvPickUpAt)).getText().toString());
        assertEquals("₹ 80", ((TextView) row(cars, 0).findViewById(R.id.tvFare)).getText().toString());
        assertEquals("11 km", ((TextView) row(cars, 0).findViewById(R.id.tvDistance)).getText().toString());
        Spinner filter = main.findViewById(R.id.spStatuses);
        assertEquals(3, filter.getCount());
        assertEquals("All", filter.getItemAtPosition(0));
        BookingTest.select(main, R.id.spStatuses, "Mindspace");
        waitFor("the filtered cars", () -> cars.getAdapter().getItemCount() == 1);
        waitFor("the filtered row", () -> "R102".equals(((TextView) row(cars, 0).findViewById(R.id.tvRouteId)).getText().toString()));

        // 160 pays for two seats at 80, the second with the balance exactly; each ticket shows its own id.
        for (String left : new String[]{"80", "0"}) {
            bookFirstCar(cars);
            Dialog ticket = BookingTest.waitForTicket();
            String tid = call("history.php?cid=" + id).getJSONArray("History").getJSONObject(0).getString("tid");
            assertEquals(tid, ((TextView) ticket.findViewById(R.id.tvTickeID)).getText().toString());
            assertEquals(left, SharedPref.read(OnGoConstants.PREF_WALLET_AMOUNT, ""));
        }

        // Nothing left: the next car sends the rider to the Wallet tab instead of booking.
        shadowOf(main).clearNextStartedActivities();
        bookFirstCar(cars);
        assertEquals("Yes", shadowOf(main).getNextStartedActivity().getStringExtra("startWallet"));
        assertEquals(2, call("history.php?cid=" + id).getJSONArray("History").length());

        route.putExtra("PickUp", "Kukatpally").putExtra("Drop", "Banjara Hills & Jubilee Hills");
        MainActivity other = Robolectric.buildActivity(MainActivity.class, route).setup().get();
        RecyclerView otherCars = waitForRows(other.findViewById(R.id.container), 1);
        assertEquals("R106", ((TextView) row(otherCars, 0).findViewById(R.id.tvRouteId)).getText().toString());
    }

    /** Taps the first car, ticks the terms and books. */
    private static void bookFirstCar(RecyclerView cars) throws Exception {
        row(cars, 0).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((CheckBox) confirm.findViewById(R.id.checkBox)).setChecked(true);
        confirm.findViewById(R.id.btSubmit).performClick();
    }

    private static Spinner waitFor(MainActivity main, int id) throws Exception {
        waitFor("the view", () -> main.findViewById(id) != null);
        return main.findViewById(id);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
