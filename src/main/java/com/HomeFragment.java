/*
 * Hosts a three-page pager for Booking, History and Wallet, with tab titles supplied by the same
 * adapter. An argument startWallet of "yes" opens the wallet page and shows a toast asking the
 * user to add money. Once the tabs are bound, each tab's text view is reached by walking
 * TabLayout's child views and given a vertical scale of -1.
 */
package com;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utils.OnGoConstants;
import com.briratix.R;

public class HomeFragment extends Fragment {

    Context mContext;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        mContext = getActivity();

        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);

        // getChildFragmentManager nests the page fragments under this fragment rather than under
        // the Activity.
        viewPager.setAdapter(new FragPagerAdapter(mContext, getChildFragmentManager()));

        // Needs arguments with a startWallet string; the comparison ignores case.
        if (getArguments().getString("startWallet").equalsIgnoreCase("yes")) {
            // Index 2 is the Wallet page, per getItem.
            viewPager.setCurrentItem(2);
            OnGoConstants.toast("Please Add sufficient Money to wallet", mContext);
        }

        // Tabs are created from getCount and getPageTitle here, so the child lookups below must
        // run after this call.
        tabLayout.setupWithViewPager(viewPager);
        // The first child of TabLayout holds the tab views; in each tab view, child index 1 is
        // taken to be the title TextView. This relies on the support library's internal tab
        // layout.
        TextView textView=(TextView) ((LinearLayout)((LinearLayout)tabLayout.getChildAt(0)).getChildAt(0)).getChildAt(1);
        textView.setScaleY(-1);


        TextView textView1=(TextView) ((LinearLayout)((LinearLayout)tabLayout.getChildAt(0)).getChildAt(1)).getChildAt(1);
        textView1.setScaleY(-1);

        TextView textView2=(TextView) ((LinearLayout)((LinearLayout)tabLayout.getChildAt(0)).getChildAt(2)).getChildAt(1);
        textView2.setScaleY(-1);


        return rootView;
    }

    public class FragPagerAdapter extends FragmentPagerAdapter {

        private Context mContext;

        public FragPagerAdapter(Context context, FragmentManager fm) {
            super(fm);

            mContext = context;
        }

        @Override
        public Fragment getItem(int index) {

            // Indices outside 0 to 2 return null; getCount keeps the pager within that range.
            Fragment serviceFragment = null;
            // Every page gets an empty Bundle as its arguments.
            Bundle bundle = new Bundle();
            if (index == 0) {
                serviceFragment = new BookingFragment();
                serviceFragment.setArguments(bundle);
            }else if (index == 1) {
                serviceFragment = new HistoryFragment();
                serviceFragment.setArguments(bundle);
            }else if (index == 2) {
                serviceFragment = new WalletFragment();
                serviceFragment.setArguments(bundle);
            }

            return serviceFragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int index) {

            // Titles must follow the same index order as getItem; any other index gets an empty
            // title.
            String title = "";

            switch (index) {
                case 0:
                    title = "Booking";
                    break;
                case 1:
                    title = "History";
                    break;
                case 2:
                    title = "Wallet";
                    break;
            }

            return title;
        }
    }
}
