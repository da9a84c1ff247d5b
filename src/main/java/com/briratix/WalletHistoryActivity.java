/*
 * Shows two tabs of wallet history in a ViewPager linked to a TabLayout. The titles array fixes
 * both the number of tabs and each tab's label.
 */
package com.briratix;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * The wallet's history in two tabs: what was paid from it and what was added to it.
 */
public class WalletHistoryActivity extends AppCompatActivity {

    /**
     * Each title, lowercased, is also the type passed to its WalletHistoryFragment, so renaming a
     * tab changes what that page asks for.
     */
    private final String[] titles = {"Paid", "Added"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_history);
        setTitle("Wallet History");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int index) {
                Bundle bundle = new Bundle();
                // Index 0 gives type paid and index 1 gives added.
                bundle.putString("type", titles[index].toLowerCase());
                Fragment fragment = new WalletHistoryFragment();
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public int getCount() {
                // One page per title, so adding a title adds a tab and a page.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int index) {
                return titles[index];
            }
        });
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action-bar Up arrow simply closes this screen.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
