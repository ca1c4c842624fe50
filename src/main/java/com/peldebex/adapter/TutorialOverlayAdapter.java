/*
 * Pages through tutorial overlays, one fragment per resource id, each built by
 * TutorialOverlayItemFragment.newInstance when the pager asks for that position. The page count is
 * the length of the id array.
 */
package com.peldebex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.peldebex.fragment.TutorialOverlayItemFragment;

public class TutorialOverlayAdapter extends FragmentStatePagerAdapter {
    private int[] mResourceIds;

    public TutorialOverlayAdapter(FragmentManager fm, int[] resourceIds) {
        super(fm);
        mResourceIds = resourceIds;
    }

    @Override
    public Fragment getItem(int position) {
        return TutorialOverlayItemFragment.newInstance(mResourceIds[position]);
    }

    @Override
    public int getCount() {
        return mResourceIds.length;
    }
}
