/*
 * Base class for these Robolectric tests: before each test it starts a BackendServer on the port
 * of the app's server_url, initialises SharedPref and empties the static pick-up cache, so every
 * test begins from the same app state. Screens run on the main looper, and waitFor steps that
 * looper in 10 ms slices while network calls finish on other threads; the waiting helpers below
 * are all built on it. fetch and call reach the same server over HTTP, and logIn and
 * buyStarterPackage use them to set up a rider, which tests do before building the activity under
 * test.
 */
package com.briratix;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.briratix.stub.BackendServer;
import com.utils.OnGoConstants;
import com.utils.SharedPref;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Starts the backend stand-in at the app's server_url and opens the app's preferences, as the
 * splash screen does, before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Seeds phone numbers from the clock: the current millis mod 100000 is scaled by 1000, so a
     * remainder of 12345 gives a first number of 9012345000, then 9012345001 and so on; within a
     * run each call gets a new number.
     */
    private static long nextMobile = 9000000000L + System.currentTimeMillis() % 100000 * 1000;

    protected static BackendServer backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The port is taken from the server_url resource so the app's own requests reach this
        // server.
        backend = BackendServer.start(URI.create(app.getString(R.string.server_url)).getPort());
        SharedPref.init(app);
        // PICKUP_JSON is static and filled by the pick-up screen; emptying it keeps points loaded
        // in one test out of the next.
        OnGoConstants.PICKUP_JSON = new JSONArray();
    }

    /** Runs the main looper until done holds, while background calls finish. */
    protected static void waitFor(String what, Callable<Boolean> done) throws Exception {
        // The 15 second deadline is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Advances the looper by 10 ms before checking, so done is always checked after at
            // least one step; that is why waitFor with a condition of true serves to let the
            // looper settle once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop.
                fail("timed out waiting for " + what);
            }
            // The real sleep gives worker threads time to finish their network calls.
            Thread.sleep(10);
        }
    }

    protected static Intent waitForStarted(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent from the shadow's queue, so the lambda keeps
        // it in the array rather than lose it.
        waitFor("an activity to start", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // A second queued intent means the one taken first came from an earlier step, and the
        // caller would be checking the wrong screen.
        assertNull("an activity started earlier in the test", shadowOf(activity).getNextStartedActivity());
        return started[0];
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String newMobile() {
        return String.valueOf(nextMobile++);
    }

    /** GETs a page of the backend stand-in, as another program would. */
    protected String fetch(String pageAndQuery) throws Exception {
        try (InputStream in = new URL(app.getString(R.string.server_url) + "/mobileapi/" + pageAndQuery).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body makes next() throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    protected JSONObject call(String pageAndQuery) throws Exception {
        return new JSONObject(fetch(pageAndQuery));
    }

    /** Registers a rider on the stand-in and stores the login as LoginActivity does; returns its id. */
    protected String logIn(String mobile, int walletAmount) throws Exception {
        // reg.php answers with the new rider's record, whose id keys every later call.
        JSONObject user = call("reg.php?name=Asha%20Rao&mobile=" + mobile + "&emno=9000000001&email=asha@example.com&company=Acme"
                + "&gender=Female&latitude=17.4&longitude=78.4&address=Ameerpet&source=Mobile&pwd=secret");
        String id = user.getString("id");
        // A positive amount is credited by the same three steps as a top-up: open the payment
        // redirect for an order, mark that order paid on the server, then ask wallet.php to credit
        // it.
        if (walletAmount > 0) {
            fetch("pgRedirect.php?cid=" + id + "&amount=" + walletAmount + "&orderid=SEED" + id);
            backend.markPaid("SEED" + id);
            call("wallet.php?orderid=SEED" + id);
        }
        SharedPref.write(OnGoConstants.PREF_USER_ID, id);
        SharedPref.write(OnGoConstants.PREF_USER_NAME, "Asha Rao");
        SharedPref.write(OnGoConstants.PREF_USER_EMAIL, "asha@example.com");
        SharedPref.write(OnGoConstants.PREF_USER_MOBILE, mobile);
        SharedPref.write(OnGoConstants.PREF_USER_PASSWORD, OnGoConstants.hashPassword("secret", mobile));
        // The stored balance starts equal to the amount credited above; booking tests read it back
        // to check deductions.
        SharedPref.write(OnGoConstants.PREF_WALLET_AMOUNT, String.valueOf(walletAmount));
        SharedPref.write(OnGoConstants.PREF_LOGGED_IN, true);
        SharedPref.write(OnGoConstants.PREF_FIRST_TIME, true);
        return id;
    }

    /** Buys package P1 (10 rides for 540) from the rider's wallet on the stand-in; returns its code. */
    protected String buyStarterPackage(String id) throws Exception {
        call("buypackage.php?cid=" + id + "&pkgid=P1");
        // Takes the first purchased package, so it expects the rider to hold no other.
        return call("purchasedpackage.php?cid=" + id).getJSONArray("package").getJSONObject(0).getString("package_code");
    }

    /** The list shown under root, once it holds this many rows. */
    protected static RecyclerView waitForRows(View root, int rows) throws Exception {
        waitFor("the rows", () -> {
            RecyclerView list = findRecycler(root);
            // Needs the exact count and at least one laid-out child, so an adapter that is set but
            // not yet drawn does not count.
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() > 0;
        });
        return findRecycler(root);
    }

    /** The view of row i, scrolled into place. */
    protected static View row(RecyclerView list, int i) throws Exception {
        // Scrolling only requests a layout; the holder exists once the looper has run it, hence
        // the wait.
        list.scrollToPosition(i);
        waitFor("row " + i, () -> list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            // A list that is not shown, such as one in an off-screen tab, gives null so the search
            // moves on; a RecyclerView's own children are never searched.
            return view.isShown() ? (RecyclerView) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no shown list is under view, which keeps waitForRows polling.
        return null;
    }
}
