/*
 * Feeds a ViewPager with one full-size ImageView per picture URL, each loaded by Glide.
 * instantiateItem creates and attaches the view and returns that same view as the page key, which
 * isViewFromObject compares against and destroyItem removes. The picture list is kept by
 * reference, so its size decides the page count.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * One page per product picture. A picture resize of 0 fills the page cropped, anything else fits
 * the whole picture in.
 */
public class ProductImagePagerAdapter extends PagerAdapter {

    private Context context;
    private List<String> pics;
    /**
     * Chooses the scaling for every page and is fixed at construction: 0 crops, any other value
     * fits.
     */
    private int picResize;

    public ProductImagePagerAdapter(Context context, List<String> pics, int picResize) {
        this.context = context;
        this.pics = pics;
        this.picResize = picResize;
    }

    @Override
    public int getCount() {
        return pics.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // MATCH_PARENT in both directions makes each picture take the whole page before the scale
        // type applies.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The ImageView scale type and the Glide transform always use the same mode, so the loaded
        // bitmap and the view agree; for example picResize 2 gives FIT_CENTER with fitCenter.
        if (picResize == 0) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(context).load(pics.get(position)).centerCrop().into(imageView);
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(context).load(pics.get(position)).fitCenter().into(imageView);
        }
        // The pager shows only what instantiateItem attaches, so the view must be added to the
        // container here.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the ImageView returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }
}
