/*
 * Pages through up to three profile images, one fragment per URL. With no URLs it still shows one
 * page whose fragment gets a null URL. setDataAndNotify swaps the array and refreshes the pager.
 */
package com.peldebex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.peldebex.fragment.ProfileImageFragment;

public class CarouselImageAdapter extends FragmentStatePagerAdapter {
    private static final int numberOfMaximumFragment = 3;
    private static final int numberOfDefaultFragment = 1;
    private String[] mImageURLs;

    public CarouselImageAdapter(FragmentManager fm, String[] imageURLs) {
        super(fm);
        mImageURLs = imageURLs;
    }

    public void setDataAndNotify(String[] mImageURLs) {
        this.mImageURLs = mImageURLs;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Positions index the array directly; this stays in range because getCount never exceeds
        // the array length.
        return mImageURLs != null && mImageURLs.length > 0 ? ProfileImageFragment.newInstance(mImageURLs[position]) : ProfileImageFragment.newInstance(null);
    }

    @Override
    public int getCount() {
        // For example, 5 URLs give 3 pages, 2 URLs give 2, and a null or empty array gives 1.
        return (mImageURLs != null && mImageURLs.length > 0) ? (mImageURLs.length <= numberOfMaximumFragment ? mImageURLs.length : numberOfMaximumFragment) : numberOfDefaultFragment;
    }
}
