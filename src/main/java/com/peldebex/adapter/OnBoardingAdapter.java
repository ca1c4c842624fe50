/*
 * Supplies the five onboarding pages: a main fragment followed by four page fragments, each built
 * once in the constructor and returned by position from getItem.
 */
package com.peldebex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.peldebex.fragment.OnBoardingMainFragment;
import com.peldebex.fragment.OnBoardingPageFragment;
import com.peldebex.tripple.R;

public class OnBoardingAdapter extends FragmentStatePagerAdapter {

	/**
	 * All pages are created when the adapter is, and getItem hands back these same instances on
	 * every call.
	 */
	private OnBoardingMainFragment mainFragment = new OnBoardingMainFragment();
	private OnBoardingPageFragment 
		profileFragment = new OnBoardingPageFragment(), 
		askFragment, mingleFragment, tripsFragment;

    /**
     * Must match the cases in getItem: any position outside 0 to 4 yields a null fragment.
     */
    private static final int numberOfPage = 5;


    public OnBoardingAdapter(FragmentManager fm) {
        super(fm);

        // Each page gets its two drawables and two string resources through newBundle at
        // construction.
        profileFragment.setArguments(OnBoardingPageFragment.newBundle(R.drawable.onboard4, R.drawable.ico_onboard_profile, R.string.profile_title, R.string.journeys_of_lifetime));

        askFragment = new OnBoardingPageFragment();
		askFragment.setArguments(OnBoardingPageFragment.newBundle(R.drawable.onboard2, R.drawable.ico_onboard_ask, R.string.ask_title, R.string.world_at_fingertips));

		tripsFragment = new OnBoardingPageFragment();
		tripsFragment.setArguments(OnBoardingPageFragment.newBundle(R.drawable.onboard5, R.drawable.ico_onboard_trips, R.string.trip_title, R.string.only_would_know));

		mingleFragment = new OnBoardingPageFragment();
		mingleFragment.setArguments(OnBoardingPageFragment.newBundle(R.drawable.onboard3, R.drawable.ico_onboard_mingle, R.string.mingle_title, R.string.more_merrier));

    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        // Page order is main, profile, ask, trips, mingle, which differs from the construction
        // order of mingle and trips.
        switch (position) {
            case 0:
                fragment = mainFragment;
                break;

            case 1:
                fragment = profileFragment;
                break;

            case 2:
                fragment = askFragment;
                break;

            case 3:
                fragment = tripsFragment;
                break;

            case 4:
                fragment = mingleFragment;
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return numberOfPage;
    }
}
