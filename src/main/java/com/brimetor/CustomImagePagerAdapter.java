/*
 * Builds one pager page per entry of an integer image list, each showing that image with Skip and
 * Next buttons. Button clicks are forwarded to the SkipClick and NextClick callbacks taken from
 * the context. The last page hides Skip and relabels Next as "Continue", and that label is passed
 * along so the receiver can tell the two actions apart.
 */
package com.brimetor;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.briratix.R;

import java.util.ArrayList;

public class CustomImagePagerAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;
    ArrayList<Integer> imagesList;
    SkipClick skipClick;
    NextClick nextClick;

    public CustomImagePagerAdapter(Context context, ArrayList<Integer> imagesList) {
        mContext = context;
        this.imagesList = imagesList;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both casts need the context to implement SkipClick and NextClick, or construction throws
        // ClassCastException.
        skipClick = (SkipClick) context;
        nextClick = (NextClick) context;

    }

    @Override
    public int getCount() {
        return imagesList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself as the page key, so identity comparison
        // matches; the cast requires that view to be a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.custom_image_pager, container, false);// Inflating the layout file

        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
        final Button btSkip = (Button) itemView.findViewById(R.id.btSkip);
        final Button btNext = (Button) itemView.findViewById(R.id.btNext);
        // Picasso's load(int) treats each list entry as a drawable resource id.
        Picasso.with(mContext).load(imagesList.get(position)).into(imageView);// setting image to the image view
        // With three images, only position 2 takes this branch.
        if(position==imagesList.size()-1){
            btSkip.setVisibility(View.GONE);//hiding skip button
            btNext.setText("Continue");//setting text continue to next button
        }
        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the button's current text, "Next" or "Continue", as the click type.
                nextClick.clickNext(btNext.getText().toString(),position);//calling interface click event for next button
            }
        });
        btSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipClick.clickSkip();//calling interface click event for skip button
            }
        });
        container.addView(itemView);//adding view to the container

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}
