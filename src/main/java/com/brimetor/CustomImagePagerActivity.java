package com.brimetor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.login.LoginActivity;
import com.utils.SharedPref;
import com.briratix.R;

import java.util.ArrayList;

/**
 * Hosts the intro image pager. The adapter casts this activity to both click interfaces, so it
 * must keep implementing them.
 */
public class CustomImagePagerActivity extends AppCompatActivity implements NextClick,SkipClick{

    ViewPager viewpager;
    ArrayList<Integer> imagesList;
    Context mContext;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_custom_pager);
        mContext = this;

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();//Hiding actionbar

        // This is null if the extra is absent, and that case is checked before the adapter is
        // built.
        imagesList = getIntent().getIntegerArrayListExtra("Images");//getting images list from previous class intent

        viewpager = (ViewPager) findViewById(R.id.viewpager);

        // comdition check for images list is there or not
        if (imagesList != null && imagesList.size() > 0) {

            CustomImagePagerAdapter customPagerAdapter = new CustomImagePagerAdapter(mContext, imagesList);// creating custom pager adapter object.
            viewpager.setAdapter(customPagerAdapter);// setting adapter to viewpager
        }

    }

    @Override
    public void clickNext(String type, int position) {

        // The button label decides the action, and Continue only appears on the last page.
        if(type.equalsIgnoreCase("Next")) { // here when we click next we are moving to next image

            viewpager.setCurrentItem(position+1);
        }else if(type.equalsIgnoreCase("Continue")){// here we are finishing this screen and directing to Login Page

            // Sets the first-time flag once and leaves an already set flag as is.
            if (!SharedPref.read("PREF_FIRST_TIME", false)) {

                SharedPref.write("PREF_FIRST_TIME", true);
            }
            Intent intent = new Intent(mContext, LoginActivity.class);
            startActivity(intent);
            // Finishing removes this screen from the back stack, so Back from login does not
            // return here.
            finish();
        }
    }

    /**
     * Jumps to the last page, for example index 3 for four images, where Continue replaces Next.
     */
    @Override
    public void clickSkip() {
        // here we are simply taking user to last page.
        viewpager.setCurrentItem(imagesList.size()-1);

    }
}
