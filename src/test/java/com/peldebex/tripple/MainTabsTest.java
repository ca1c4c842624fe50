/*
 * Starts a logged-in MainActivity and taps its tab buttons. After each tap it checks which
 * fragment fills fl_main_content_frame, which tab button is selected and whether a
 * TutorialOverlayFragment is attached. PreferenceHelper flags decide whether an overlay appears.
 * The first test sets all four flags beforehand. The second starts without them and swipes each
 * overlay off its last page, so each flag gets set and its overlay stays away afterwards.
 */
package com.peldebex.tripple;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.peldebex.fragment.AskFragment;
import com.peldebex.fragment.MingleFragment;
import com.peldebex.fragment.ProfileFragment;
import com.peldebex.fragment.TripsFragment;
import com.peldebex.fragment.TutorialOverlayFragment;
import com.peldebex.helper.PreferenceHelper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main screen's four tabs and their one-time tutorial overlays. */
public class MainTabsTest extends AppTestCase {

    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_main_content_frame);
    }

    private static TutorialOverlayFragment overlay(MainActivity main) {
        // The overlay has no container id to look up, so every fragment is scanned. Only an
        // attached one counts, and a dismissed overlay reads as null.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TutorialOverlayFragment && f.isAdded()) {
                return (TutorialOverlayFragment) f;
            }
        }
        return null;
    }

    private static void tap(MainActivity main, int id) throws InterruptedException {
        main.findViewById(id).performClick();
        // The condition never holds, so this always waits the full 200 ms and lets the work posted
        // by the click run.
        Screens.waitFor(() -> false, 200);
    }

    @Test
    public void tabButtonsSwitchTheContent() throws Exception {
        PreferenceHelper.setProfileTutoShown();
        PreferenceHelper.setAskTutoShown();
        PreferenceHelper.setTripsTutoShown();
        PreferenceHelper.setMingleTutoShown();
        MainActivity main = startLoggedIn(Screens.ALICE);
        // Ask is the content shown right after login, with its button selected.
        assertTrue(content(main) instanceof AskFragment);
        assertTrue(main.findViewById(R.id.btn_tab_ask).isSelected());

        // Mingle is tapped through a wrapping layout but shows selection on btn_tab_mingle. That
        // is the only place where the tapped ids and the checked ids differ.
        int[] buttons = {R.id.btn_tab_profile, R.id.btn_tab_trips, R.id.layout_tab_mingle, R.id.btn_tab_ask};
        int[] selected = {R.id.btn_tab_profile, R.id.btn_tab_trips, R.id.btn_tab_mingle, R.id.btn_tab_ask};
        Class<?>[] fragments = {ProfileFragment.class, TripsFragment.class, MingleFragment.class, AskFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            tap(main, buttons[i]);
            assertEquals(fragments[i], content(main).getClass());
            for (int id : selected) {
                // Exactly one tab button is selected after each tap: the one at the same index as
                // the tapped tab.
                assertEquals(id == selected[i], main.findViewById(id).isSelected());
            }
            // With every tutorial flag set beforehand, no tab shows an overlay.
            assertNull(overlay(main));
        }
    }

    @Test
    public void eachTutorialShowsUntilSwipedAwayThenNeverAgain() throws Exception {
        MainActivity main = startLoggedIn(Screens.ALICE);
        TutorialOverlayFragment ask = overlay(main);
        assertTrue(ask.getDialog().isShowing());
        ViewPager pager = (ViewPager) ask.getView().findViewById(R.id.pager_tutorial_overlay);
        assertEquals(3, pager.getAdapter().getCount());

        // Two swipes move from page 0 to page 2, the last page, and the overlay stays up until a
        // swipe beyond it.
        Touch.swipeLeft(pager);
        Touch.swipeLeft(pager);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(ask.getDialog().isShowing());
        Touch.swipeLeft(pager); // past the last page
        Screens.waitFor(() -> false, 200);
        assertNull(overlay(main));
        // Swiping past the end both removes the overlay and records the Ask flag.
        assertTrue(PreferenceHelper.hasAskTutoShown());

        int[] tabs = {R.id.btn_tab_trips, R.id.btn_tab_profile, R.id.layout_tab_mingle};
        // Page counts pair with tabs by index: Trips 3, Profile 2, Mingle 3.
        int[] pages = {3, 2, 3};
        for (int i = 0; i < tabs.length; i++) {
            tap(main, tabs[i]);
            TutorialOverlayFragment tutorial = overlay(main);
            assertTrue(tutorial.getDialog().isShowing());
            pager = (ViewPager) tutorial.getView().findViewById(R.id.pager_tutorial_overlay);
            assertEquals(pages[i], pager.getAdapter().getCount());
            // Jumping straight to the last page without animation means a single swipe dismisses
            // the overlay.
            pager.setCurrentItem(pages[i] - 1, false);
            Touch.swipeLeft(pager);
            Screens.waitFor(() -> false, 200);
            assertNull(overlay(main));
        }
        assertTrue(PreferenceHelper.hasTripsTutoShown() && PreferenceHelper.hasProfileTutoShown()
                && PreferenceHelper.hasMingleTutoShown());

        // With all flags set, revisiting any tab, Ask included, shows no overlay.
        for (int id : new int[]{R.id.btn_tab_ask, R.id.btn_tab_trips, R.id.btn_tab_profile, R.id.layout_tab_mingle}) {
            tap(main, id);
            assertNull(overlay(main));
        }
    }
}
