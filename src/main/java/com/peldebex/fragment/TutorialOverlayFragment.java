/*
 * Shows a full-screen dialog that cannot be cancelled, paging through a fixed set of tutorial
 * images for one of four screens, chosen by the enum given to newInstance. The enum travels in the
 * fragment arguments. onCreateView reads it back, picks the image array and remembers the screen.
 * When the user swipes past the last page, onSwipeOutAtEnd records in preferences that this
 * screen's tutorial was shown and closes the dialog.
 */
package com.peldebex.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.peldebex.adapter.TutorialOverlayAdapter;
import com.peldebex.helper.PreferenceHelper;
import com.peldebex.tripple.R;
import com.peldebex.view.CustomOverlayViewPager;
import com.viewpagerindicator.CirclePageIndicator;

public class TutorialOverlayFragment extends DialogFragment implements CustomOverlayViewPager.OnSwipeOutListener {
    private static final String OVERLAY_SCREEN_TAG = "screen";

    public enum OVERLAY_SCREEN {
        ASK,
        TRIPS,
        MINGLE,
        PROFILE
    }

    /**
     * Page counts per screen: ask 3, profile 2, trips 3, mingle 3.
     */
    private static final int[] ask_tutorial_resources = new int[]{R.drawable.ask_overlay_1,
            R.drawable.ask_overlay_2, R.drawable.ask_overlay_3};
    private static final int[] profile_tutorial_resources = new int[]{R.drawable.profile_overlay_1,
            R.drawable.profile_overlay_2};
    private static final int[] trip_tutorial_resources = new int[]{R.drawable.trips_overlay_1,
            R.drawable.trips_overlay_2, R.drawable.trips_overlay_3};
    private static final int[] mingle_tutorial_resources = new int[]{R.drawable.mingle_overlay_1,
            R.drawable.mingle_overlay_2, R.drawable.mingle_overlay_3};

    @InjectView(R.id.pager_tutorial_overlay)
    protected CustomOverlayViewPager mPager;
    @InjectView(R.id.indicator_tutorial)
    protected CirclePageIndicator mIndicator;

    private OVERLAY_SCREEN mOverlayScreen;

    public TutorialOverlayFragment() {
        // No frame plus a translucent theme lets the screen below show behind the overlay images.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
    }

    /**
     * This is how to build the fragment, because onCreateView reads the screen from the arguments
     * it stores.
     */
    public static TutorialOverlayFragment newInstance(OVERLAY_SCREEN overlayScreen) {
        TutorialOverlayFragment f = new TutorialOverlayFragment();
        Bundle args = new Bundle();
        args.putSerializable(OVERLAY_SCREEN_TAG, overlayScreen);
        f.setArguments(args);
        // Back presses and outside taps do not close it, so it closes through onSwipeOutAtEnd.
        f.setCancelable(false);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_overlay, container, false);
        ButterKnife.inject(this, view);

        OVERLAY_SCREEN overlayScreen = (OVERLAY_SCREEN) getArguments().get(OVERLAY_SCREEN_TAG);
        // compareTo returning 0 means the same constant. Any screen other than ASK, TRIPS or
        // MINGLE falls through to the profile images.
        if (overlayScreen.compareTo(OVERLAY_SCREEN.ASK) == 0) {
            mOverlayScreen = OVERLAY_SCREEN.ASK;
            mPager.setAdapter(new TutorialOverlayAdapter(getChildFragmentManager(),
                    ask_tutorial_resources));
        } else if (overlayScreen.compareTo(OVERLAY_SCREEN.TRIPS) == 0) {
            mOverlayScreen = OVERLAY_SCREEN.TRIPS;
            mPager.setAdapter(new TutorialOverlayAdapter(getChildFragmentManager(),
                    trip_tutorial_resources));
        } else if (overlayScreen.compareTo(OVERLAY_SCREEN.MINGLE) == 0) {
            mOverlayScreen = OVERLAY_SCREEN.MINGLE;
            mPager.setAdapter(new TutorialOverlayAdapter(getChildFragmentManager(),
                    mingle_tutorial_resources));
        } else {
            mOverlayScreen = OVERLAY_SCREEN.PROFILE;
            mPager.setAdapter(new TutorialOverlayAdapter(getChildFragmentManager(),
                    profile_tutorial_resources));
        }

        // Keeps two pages on each side alive, so with three pages all stay loaded while swiping.
        mPager.setOffscreenPageLimit(2);
        mPager.setOnSwipeOutListener(this);
        // The indicator is attached after the adapter is set, so it can read the page count.
        mIndicator.setViewPager(mPager);

        return view;
    }

    @Override
    public void onSwipeOutAtEnd() {
        // mOverlayScreen is set in onCreateView, so this needs the view to have been created. Each
        // screen has its own flag, so marking one leaves the others unshown.
        if (mOverlayScreen.compareTo(OVERLAY_SCREEN.ASK) == 0)
            PreferenceHelper.setAskTutoShown();
        else if (mOverlayScreen.compareTo(OVERLAY_SCREEN.TRIPS) == 0)
            PreferenceHelper.setTripsTutoShown();
        else if (mOverlayScreen.compareTo(OVERLAY_SCREEN.MINGLE) == 0)
            PreferenceHelper.setMingleTutoShown();
        else
            PreferenceHelper.setProfileTutoShown();

        dismiss();
    }
}
