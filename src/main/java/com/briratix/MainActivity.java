/*
 * Hosts one fragment at a time in R.id.container, chosen at launch from the extras and later by
 * openScreen or the menu. A launch carrying a PickUp extra shows PreBookFragment with every extra
 * passed on to it. Any other launch shows Home, on the Wallet tab only when startWallet reads yes
 * in any letter case. The menu swaps the fragment, opens the password and contact screens, or logs
 * out.
 */
package com.briratix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.HomeFragment;
import com.PackagesFragment;
import com.PreBookFragment;
import com.login.LoginActivity;
import com.utils.OnGoConstants;
import com.utils.SharedPref;

/**
 * The main screen: the Home tabs, the package lists and the menu. Started with the extras PickUp,
 * Drop, Date, EndDate and BookingType, it shows the cars for that route instead.
 */
public class MainActivity extends AppCompatActivity {

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;

        // Only PickUp decides the branch; the other route extras reach the fragment in the same
        // bundle.
        if (getIntent().getStringExtra("PickUp") != null) {
            Fragment fragment = new PreBookFragment();
            fragment.setArguments(getIntent().getExtras());
            setTitle("Available Cars");
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        } else {
            openScreen(1, "Home", "yes".equalsIgnoreCase(getIntent().getStringExtra("startWallet")));
        }
    }

    /**
     * Shows screen 1, Home (on its Wallet tab when startWallet), or the packages: 2 all of them,
     * 3 the user's own. The title names the screen.
     */
    public void openScreen(int position, String title, boolean startWallet) {
        Fragment fragment;
        Bundle bundle = new Bundle();
        // Any position other than 1 shows packages, and only 2 picks the full list: openScreen(3,
        // ...) or any other number gives PkType Purchased.
        if (position == 1) {
            fragment = new HomeFragment();
            bundle.putString("startWallet", startWallet ? "yes" : "no");
        } else {
            fragment = new PackagesFragment();
            bundle.putString("PkType", position == 2 ? "Packages" : "Purchased");
        }
        fragment.setArguments(bundle);
        setTitle(title);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menuHome) {
            openScreen(1, "Home", false);
        } else if (id == R.id.menuPackages) {
            openScreen(2, "Packages", false);
        } else if (id == R.id.menuYourPackages) {
            openScreen(3, "Your Packages", false);
        } else if (id == R.id.menuChangePassword) {
            startActivity(new Intent(mContext, ChnagePassword.class));
        } else if (id == R.id.menuContactUs) {
            startActivity(new Intent(mContext, ContactUs.class));
        } else if (id == R.id.menuLogout) {
            // Logout clears the stored login values and the logged-in flag before it starts
            // LoginActivity. finishAffinity then closes this screen and those below it in the
            // task, so Back cannot return to them.
            OnGoConstants.removeLoginPreferences(getSharedPreferences(OnGoConstants.PREF_NAME, MODE_PRIVATE).edit());
            SharedPref.write(OnGoConstants.PREF_LOGGED_IN, false);
            startActivity(new Intent(mContext, LoginActivity.class));
            finishAffinity();
        }
        // Every branch falls through to the superclass result rather than returning true.
        return super.onOptionsItemSelected(item);
    }
}
