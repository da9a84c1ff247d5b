/*
 * Drives MainActivity's Booking tab the way a rider would: choose pick-up and drop points through
 * PickAndDropPoints, pick a date, choose a start time and a payment, then submit the preview
 * dialog, and check fares, toasts, tickets and wallet balances against the local BackendServer.
 * The static helpers at the end carry each step, and the tests chain them in the order the screen
 * requires: fillRoute first, since it waits for the start times that appear only after the date is
 * set, then select on the time and promo spinners, then submit. Riders and balances come from
 * AppTestCase's logIn, always called before the activity is built.
 */
package com.briratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.PickAndDropPoints;
import com.utils.OnGoConstants;
import com.utils.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BookingTest extends AppTestCase {

    /**
     * Formats a day relative to today as full weekday, two-digit day of month, full month name and
     * four-digit year in the default locale, the form the end-date label is checked against.
     */
    static String localDate(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysFromToday);
        return new SimpleDateFormat("EEEE dd MMMM yyyy").format(day.getTime());
    }

    @Test
    public void bookADailyRideFromTheWallet() throws Exception {
        // 500 in the wallet covers this daily ride at 60.
        String id = logIn(newMobile(), 500);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        fillRoute(main, "Ameerpet", "Hitech City", 1);
        Spinner spPickupAt = main.findViewById(R.id.spPickupAt);
        // Ameerpet has two sub-locations, and the spinner fills only after a background load.
        waitFor("the pick-up sub-locations", () -> spPickupAt.getCount() == 2);
        assertEquals("Metro Station", spPickupAt.getItemAtPosition(0));
        assertEquals("Cyber Towers", ((Spinner) main.findViewById(R.id.spDropAt)).getItemAtPosition(0));
        // A daily booking one day out ends on the day it starts.
        assertEquals(localDate(1), ((TextView) main.findViewById(R.id.tvEndDate)).getText().toString());
        select(main, R.id.spTime, "09:30:00");
        select(main, R.id.spPromo, "Wallet");

        Dialog preview = submit(main);
        assertEquals("R102", ((TextView) preview.findViewById(R.id.tvRouteId)).getText().toString());
        assertEquals("₹ 60", ((TextView) preview.findViewById(R.id.tvFare)).getText().toString());
        assertEquals("09:30 AM", ((TextView) preview.findViewById(R.id.tvPickUpTime)).getText().toString());
        // Tapping the terms text starts WerbViewActivity; the intent is taken off the queue here
        // so it cannot be mistaken for a later start.
        preview.findViewById(R.id.tvTerms).performClick();
        assertEquals(WerbViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ((CheckBox) preview.findViewById(R.id.checkBox)).setChecked(true);
        preview.findViewById(R.id.btSubmit).performClick();

        Dialog ticket = waitForTicket();
        // The server's newest history entry is this booking, so its tid must appear on the ticket.
        String tid = call("history.php?cid=" + id).getJSONArray("History").getJSONObject(0).getString("tid");
        assertEquals(tid, ((TextView) ticket.findViewById(R.id.tvTickeID)).getText().toString());
        assertEquals("Ameerpet", ((TextView) ticket.findViewById(R.id.tv_Booked_at)).getText().toString());
        // 500 less the 60 fare.
        assertEquals("440", SharedPref.read(OnGoConstants.PREF_WALLET_AMOUNT, ""));

        ViewPager carousel = main.findViewById(R.id.pager);
        // Waiting for the carousel to reach page 1 shows its timer is running before the screen is
        // torn down.
        waitFor("the carousel to turn", () -> carousel.getCurrentItem() == 1);
        // Its timer thread ends with the screen.
        long timers = timerThreads();
        screen.pause().stop().destroy();
        waitFor("the carousel's timer to end", () -> timerThreads() == timers - 1);
    }

    private static long timerThreads() {
        // Counts live threads named Timer-…, the default name java.util.Timer gives its thread;
        // other timers in the JVM do not matter because only the change in the count is checked.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Timer-")).count();
    }

    @Test
    public void bookingChecksComeInOrder() throws Exception {
        logIn(newMobile(), 500);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With nothing filled in, submit reports the first missing field; each later click reports
        // the next one, in the order pick-up, drop, date, promo.
        main.findViewById(R.id.btSubmit).performClick();
        assertEquals("Please select Pickup Point", ShadowToast.getTextOfLatestToast());
        // The drop card refuses to open before a pick-up point is chosen.
        main.findViewById(R.id.cdDrop).performClick();
        assertEquals("Please select pickup point first", ShadowToast.getTextOfLatestToast());
        choosePoint(main, R.id.cdPickup, "Ameerpet");
        main.findViewById(R.id.btSubmit).performClick();
        assertEquals("Please select Drop Point", ShadowToast.getTextOfLatestToast());
        choosePoint(main, R.id.cdDrop, "Gachibowli");
        main.findViewById(R.id.btSubmit).performClick();
        assertEquals("Please select Date", ShadowToast.getTextOfLatestToast());
        pickDate(main, 2);
        // Once the date is set the next complaint is the promo, not the time.
        waitFor("the start times", () -> ((Spinner) main.findViewById(R.id.spTime)).getCount() == 1);
        main.findViewById(R.id.btSubmit).performClick();
        assertEquals("Please select Promo code", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookingTypeSetsTheEndDateAndMonthlyFareIsTenPercentOff() throws Exception {
        logIn(newMobile(), 500);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        fillRoute(main, "Ameerpet", "Hitech City", 1);
        TextView tvEndDate = main.findViewById(R.id.tvEndDate);
        // Pairs of radio button and expected end-date offset; monthly comes twice so that
        // switching back from daily recomputes the date and leaves monthly selected for the fare
        // below.
        int[][] types = {{R.id.rbWeekly, 7}, {R.id.rbFort, 15}, {R.id.rbMonthly, 31}, {R.id.rbDaily, 1}, {R.id.rbMonthly, 31}};
        for (int[] type : types) {
            main.findViewById(type[0]).performClick();
            assertEquals(localDate(type[1]), tvEndDate.getText().toString());
        }
        select(main, R.id.spTime, "08:00:00");
        select(main, R.id.spPromo, "Wallet");
        Dialog preview = submit(main);
        // 31 days at the daily fare of 60 is 1860, and ten percent off that is 1674.
        assertEquals("₹ 1674", ((TextView) preview.findViewById(R.id.tvFare)).getText().toString());

        // 500 does not cover 1674: the booking is not sent and the Wallet tab opens.
        ((CheckBox) preview.findViewById(R.id.checkBox)).setChecked(true);
        preview.findViewById(R.id.btSubmit).performClick();
        // Starting MainActivity with startWallet set to Yes is how the app sends the rider to the
        // Wallet tab.
        Intent wallet = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), wallet.getComponent().getClassName());
        assertEquals("Yes", wallet.getStringExtra("startWallet"));
    }

    @Test
    public void aPurchasedPackagePaysWithItsRides() throws Exception {
        // 600 leaves 60 after the 540 package.
        String id = logIn(newMobile(), 600);
        String code = buyStarterPackage(id);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        fillRoute(main, "Kukatpally", "Banjara Hills & Jubilee Hills", 1);
        assertEquals("Road No. 36", ((Spinner) main.findViewById(R.id.spDropAt)).getItemAtPosition(0));
        // Weekly makes this a seven-day booking.
        main.findViewById(R.id.rbWeekly).performClick();
        select(main, R.id.spTime, "08:45:00");
        // No stored balance (its call failed at log-in): a package still books.
        SharedPref.write(OnGoConstants.PREF_WALLET_AMOUNT, "");
        select(main, R.id.spPromo, "P1-" + code + "-10");
        Dialog preview = submit(main);
        // A package ride costs 540 over its 10 rides, 54.
        assertEquals("₹ 54", ((TextView) preview.findViewById(R.id.tvFare)).getText().toString());
        ((CheckBox) preview.findViewById(R.id.checkBox)).setChecked(true);
        preview.findViewById(R.id.btSubmit).performClick();

        Dialog ticket = waitForTicket();
        assertEquals("54", ((TextView) ticket.findViewById(R.id.tv_paid_amt)).getText().toString());
        // Seven weekly rides take 10 down to 3 on the package.
        assertEquals("3", call("purchasedpackage.php?cid=" + id).getJSONArray("package").getJSONObject(0).getString("count"));
        // The wallet is still 60 after buying the package, since the rides were paid by the
        // package.
        assertEquals("60", call("showamt.php?cid=" + id).getString("amt"));
    }

    @Test
    public void withNoBalanceTheWalletChoiceOpensTheWalletTab() throws Exception {
        logIn(newMobile(), 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        fillRoute(main, "Ameerpet", "Hitech City", 1);
        select(main, R.id.spTime, "08:00:00");
        select(main, R.id.spPromo, "Wallet");
        Dialog preview = submit(main);
        // Drops intents queued during setup so the null check below concerns only the submit
        // click.
        shadowOf(main).clearNextStartedActivities();
        // With the terms box unticked, submit starts nothing.
        preview.findViewById(R.id.btSubmit).performClick();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        ((CheckBox) preview.findViewById(R.id.checkBox)).setChecked(true);
        preview.findViewById(R.id.btSubmit).performClick();
        assertEquals("Yes", shadowOf(main).getNextStartedActivity().getStringExtra("startWallet"));

        // A fresh MainActivity started with the extra, as the app starts it.
        MainActivity walletTab = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("startWallet", "Yes")).setup().get();
        // The view pager opens on index 2, the Wallet tab.
        assertEquals(2, ((ViewPager) walletTab.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("Please Add sufficient Money to wallet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickUpAndDropPointsAreListedOnceSortedAndSearchable() throws Exception {
        PickAndDropPoints pick = Robolectric.buildActivity(PickAndDropPoints.class,
                new Intent(app, PickAndDropPoints.class).putExtra("Type", "Select Pick Up Point")).setup().get();
        ListView list = pick.findViewById(R.id.listView);
        waitFor("the pick-up points", () -> list.getAdapter() != null);
        // Three names are listed, sorted alphabetically, though PICKUP_JSON holds five entries.
        assertEquals(3, list.getCount());
        assertEquals("Ameerpet", list.getItemAtPosition(0));
        assertEquals("Secunderabad", list.getItemAtPosition(2));
        // PICKUP_JSON was emptied in @Before, so all five entries came from this screen's load.
        assertEquals(5, OnGoConstants.PICKUP_JSON.length());
        pick.findViewById(R.id.tvDone).performClick();
        // Done with nothing chosen only warns and leaves the screen open.
        assertEquals("Please select at least one", ShadowToast.getTextOfLatestToast());

        ((android.support.v7.widget.SearchView) pick.findViewById(R.id.searchView)).setQuery("kuk", false);
        // The lower-case query still matches Kukatpally, so filtering ignores case.
        waitFor("the filtered list", () -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        pick.findViewById(R.id.tvDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // The caller gets the short type Pick and the chosen name back.
        assertEquals("Pick", shadowOf(pick).getResultIntent().getStringExtra("Type"));
        assertEquals("Kukatpally", shadowOf(pick).getResultIntent().getStringExtra("Selected"));

        // A drop screen is given the chosen pick-up in PickupText and lists only the drop points
        // for it, here two in sorted order.
        PickAndDropPoints drop = Robolectric.buildActivity(PickAndDropPoints.class, new Intent(app, PickAndDropPoints.class)
                .putExtra("Type", "Select Drop Point").putExtra("PickupText", "Ameerpet")).setup().get();
        ListView drops = drop.findViewById(R.id.listView);
        assertEquals(2, drops.getCount());
        assertEquals("Gachibowli", drops.getItemAtPosition(0));
        assertEquals("Hitech City", drops.getItemAtPosition(1));
    }

    // ---- the Booking tab, as a rider fills it ----

    static void fillRoute(MainActivity main, String from, String to, int daysFromToday) throws Exception {
        choosePoint(main, R.id.cdPickup, from);
        choosePoint(main, R.id.cdDrop, to);
        pickDate(main, daysFromToday);
        // The time spinner fills only after the date is set and its load finishes.
        waitFor("the start times", () -> ((Spinner) main.findViewById(R.id.spTime)).getCount() > 0);
    }

    static void choosePoint(MainActivity main, int card, String name) throws Exception {
        main.findViewById(card).performClick();
        // Robolectric does not launch the requested activity, so the request is taken from the
        // queue and the picker is built by hand from its intent.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        PickAndDropPoints points = Robolectric.buildActivity(PickAndDropPoints.class, request.intent).setup().get();
        ListView list = points.findViewById(R.id.listView);
        waitFor("the points", () -> list.getAdapter() != null);
        // Every row whose text equals name is clicked; if none does, nothing is selected and Done
        // will only warn.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).equals(name)) {
                list.performItemClick(null, i, i);
            }
        }
        points.findViewById(R.id.tvDone).performClick();
        // Results are not routed back by themselves; this hands the picker's result code and
        // intent to MainActivity against the original request.
        shadowOf(main).receiveResult(request.intent, shadowOf(points).getResultCode(), shadowOf(points).getResultIntent());
    }

    static void pickDate(MainActivity main, int daysFromToday) {
        main.findViewById(R.id.cdDate).performClick();
        // The date card shows a DatePickerDialog, which is then the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysFromToday);
        // Calendar.MONTH is zero-based, as DatePicker expects, so it is passed unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button hands the date to the app's listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void select(Activity main, int spinnerId, String item) throws Exception {
        Spinner spinner = main.findViewById(spinnerId);
        // The selection is retried inside the wait because the items may arrive only after a
        // background load.
        waitFor("the choice " + item, () -> {
            for (int i = 0; i < spinner.getCount(); i++) {
                if (spinner.getItemAtPosition(i).equals(item)) {
                    spinner.setSelection(i);
                }
            }
            return item.equals(spinner.getSelectedItem());
        });
        // One more looper step lets the spinner's posted item-selected callback run before the
        // caller goes on.
        waitFor("the spinner to settle", () -> true);
    }

    static Dialog submit(MainActivity main) {
        main.findViewById(R.id.btSubmit).performClick();
        // Returns the latest dialog, which is the preview only when submit opened one; after a
        // failed check it is whatever dialog was shown before.
        return ShadowDialog.getLatestDialog();
    }

    static Dialog waitForTicket() throws Exception {
        // The ticket is recognised by its ticket id view, which dialogs shown earlier lack.
        waitFor("the ticket", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tvTickeID) != null);
        return ShadowDialog.getLatestDialog();
    }
}
