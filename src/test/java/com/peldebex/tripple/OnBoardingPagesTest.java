/*
 * Drives the onboarding pager with left swipes and checks three things after each swipe: the
 * ViewPager's current item and the CirclePageIndicator's page stay in step, and the page shows its
 * title and subtitle strings. It also checks that a swipe past the end leaves the pager on its
 * last page.
 */
package com.peldebex.tripple;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The launcher's intro pages, swiped through before signing in. */
public class OnBoardingPagesTest extends AppTestCase {

    /**
     * Reads the indicator's private mCurrentPage field by reflection, so the indicator's own page
     * is checked rather than the pager's. The lookup throws if the library has no field by that
     * name.
     */
    private static int indicatorPage(CirclePageIndicator indicator) throws ReflectiveOperationException {
        Field page = CirclePageIndicator.class.getDeclaredField("mCurrentPage");
        page.setAccessible(true);
        return page.getInt(indicator);
    }

    @Test
    public void swipingMovesThePageAndTheIndicator() throws Exception {
        Activity activity = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager_on_boarding);
        CirclePageIndicator indicator = (CirclePageIndicator) activity.findViewById(R.id.indicator);
        assertEquals(0, pager.getCurrentItem());

        // Row i holds the title and text expected after swipe i + 1. Item 0 is therefore not
        // checked here, and the pager is taken to have five pages, items 0 to 4.
        int[][] pages = {{R.string.profile_title, R.string.journeys_of_lifetime},
                {R.string.ask_title, R.string.world_at_fingertips},
                {R.string.trip_title, R.string.only_would_know},
                {R.string.mingle_title, R.string.more_merrier}};
        for (int i = 0; i < pages.length; i++) {
            Touch.swipeLeft(pager);
            assertEquals(i + 1, pager.getCurrentItem());
            assertEquals(i + 1, indicatorPage(indicator));
            assertTrue(Screens.texts(activity).contains(activity.getString(pages[i][0])));
            assertTrue(Screens.texts(activity).contains(activity.getString(pages[i][1])));
        }
        Touch.swipeLeft(pager); // the last page stays
        assertEquals(4, pager.getCurrentItem());
    }
}
