/*
 * Checks the app's start: the manifest's launcher entry, the first-launch intro pager leading to
 * login, the splash with no network, and an APICall whose connection fails. The pager test walks
 * Next, Skip and Continue through three pages and checks the stored first-time flag.
 */
package com.briratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.brimetor.CustomImagePagerActivity;
import com.evbevex.APICall;
import com.login.LoginActivity;
import com.utils.OnGoConstants;
import com.utils.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

public class AppStartTest extends AppTestCase {

    @Test
    public void firstLaunchShowsTheIntroPagerThenLogin() throws Exception {
        // Android refuses a manifest whose launcher, with its intent filter, does not say it is exported.
        Element launcher = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("intent-filter").item(0).getParentNode();
        // The parent of the first intent-filter is taken as the launcher activity, whose name is
        // relative to the package.
        assertEquals(".SplashScreenActivity", launcher.getAttribute("android:name"));
        assertEquals("true", launcher.getAttribute("android:exported"));
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent intro = waitForStarted(splash);
        assertEquals(CustomImagePagerActivity.class.getName(), intro.getComponent().getClassName());
        // Three intro images give three pages, indexed 0 to 2.
        assertEquals(3, intro.getIntegerArrayListExtra("Images").size());

        CustomImagePagerActivity pager = Robolectric.buildActivity(CustomImagePagerActivity.class, intro).setup().get();
        ViewPager viewPager = pager.findViewById(R.id.viewpager);
        waitFor("the first page", () -> viewPager.getChildCount() > 0);
        // From page 0, Next moves to page 1, and Skip then moves to page 2, the last page, where
        // the button reads Continue.
        button(viewPager, R.id.btNext, "Next").performClick();
        assertEquals(1, viewPager.getCurrentItem());
        button(viewPager, R.id.btSkip, "Skip").performClick();
        assertEquals(2, viewPager.getCurrentItem());
        waitFor("the last page", () -> button(viewPager, R.id.btNext, "Continue") != null);

        button(viewPager, R.id.btNext, "Continue").performClick();
        // Continue marks the intro as seen, opens login and finishes the pager.
        assertTrue(SharedPref.read(OnGoConstants.PREF_FIRST_TIME, false));
        assertEquals(LoginActivity.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pager.isFinishing());
    }

    @Test
    public void offlineStartOnlyShowsAToast() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both the mobile and the Wi-Fi network info makes the device look offline.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(app.getString(R.string.internet_not_available), ShadowToast.getTextOfLatestToast());
        // After 3.5 seconds the splash has still started nothing.
        Thread.sleep(3500);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aFailedCallAnswersEmptyTextOnTheMainThread() throws Exception {
        WerbViewActivity activity = Robolectric.buildActivity(WerbViewActivity.class).setup().get();
        String[] answer = new String[1];
        // The port at the end of the server URL becomes 1, so host:8080 turns into host:1 and the
        // call fails.
        String refused = app.getString(R.string.server_url).replaceFirst(":\\d+$", ":1");
        new APICall(null, refused + "/mobileapi/showamt.php?cid=1", activity, result -> {
            // The callback asserts that it runs on the main looper. Filling answer[0] tells
            // waitFor that the answer arrived, and the failure must give empty text.
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            answer[0] = result;
        }).execute();
        waitFor("the answer", () -> answer[0] != null);
        assertEquals("", answer[0]);
    }

    /**
     * A ViewPager keeps neighbouring pages as children too, so each child is searched and only a
     * shown button with the wanted text counts. It returns null when none matches, and waitFor
     * polls on that.
     */
    private static Button button(ViewPager viewPager, int id, String text) {
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            Button button = viewPager.getChildAt(i).findViewById(id);
            if (button.getText().toString().equals(text) && button.isShown()) {
                return button;
            }
        }
        return null;
    }
}
