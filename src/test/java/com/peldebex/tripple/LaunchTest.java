/*
 * Checks the launch path under Robolectric. The package's launcher intent must resolve to
 * OnBoardingActivity, and the running application must be TrippleApplication. Starting that
 * activity with the same intent must show a five-page onboarding pager, a circle page indicator
 * and the Facebook login button.
 */
package com.peldebex.tripple;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsOnboardingPagerAndLogin() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof TrippleApplication);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(OnBoardingActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs the activity through create, start, resume and visible, so isShown below
        // checks a view attached to a shown window.
        Activity activity = Robolectric.buildActivity(OnBoardingActivity.class, launch).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager_on_boarding);
        assertEquals(5, pager.getAdapter().getCount());
        assertTrue(activity.findViewById(R.id.indicator) instanceof CirclePageIndicator);
        assertTrue(activity.findViewById(R.id.layout_fb_login).isShown());
    }
}
