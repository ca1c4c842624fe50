/*
 * Drives the friend picker reached from the Trips tab and the friend browser reached from the
 * Mingle tab, checking what the friend list shows and what each tap produces. Both tests start
 * from mMain through the inherited TripsTestCase helpers openTrips, next, openList, rows and
 * clickRow. The picker hands its choice back as a result intent. Browsing instead starts new
 * activities.
 */
package com.peldebex.tripple;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.peldebex.fragment.FriendsFragment;
import com.peldebex.fragment.ProfileFragment;
import com.peldebex.model.UserProfileShort;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FriendsTest extends TripsTestCase {

    /**
     * The picker and the browser both show their friends in search_box_recycler_view, so this one
     * lookup serves both tests.
     */
    private static RecyclerView friendList(SubFragmentActivity friends) {
        return (RecyclerView) friends.findViewById(R.id.search_box_recycler_view);
    }

    @Test
    public void pickerListsFriendsByFullNameAndSearchesNamesAndCities() throws Exception {
        openTrips();
        mMain.findViewById(R.id.iv_right_actionbar).performClick();
        SubFragmentActivity add = next(mMain, SubFragmentActivity.class);
        add.findViewById(R.id.addTrip_btn_add_friends).performClick();
        SubFragmentActivity friends = openList(add, R.id.search_box_recycler_view);
        assertTrue(hosted(friends) instanceof FriendsFragment);
        // rows gives one list of texts per row, and each friend row shows only the full name, so
        // every inner list has one entry.
        assertEquals(Arrays.asList(Arrays.asList("Bob Lee"), Arrays.asList("Carol Tan")), rows(friendList(friends)));

        // The search input sits behind an overlay, and tapping the overlay comes before any text
        // can be typed.
        friends.findViewById(R.id.view_search_overlay).performClick();
        EditText input = (EditText) friends.findViewById(R.id.txt_search_input);
        input.setText("tan");
        // Filtering does not finish within setText, so the list is polled for up to 5000 ms. A
        // lower-case surname fragment is enough to leave one row.
        assertTrue(Screens.waitFor(() -> rows(friendList(friends)).equals(
                Collections.singletonList(Arrays.asList("Carol Tan"))), 5000));
        // The term matches no name, so the single row left shows that search also looks at cities.
        input.setText("london");   // Bob's current city
        assertTrue(Screens.waitFor(() -> rows(friendList(friends)).equals(
                Collections.singletonList(Arrays.asList("Bob Lee"))), 5000));

        clickRow(friendList(friends), 0);
        // Picking ends the picker with a result instead of starting an activity, and the chosen
        // friend's id and first name travel as extras.
        Intent picked = shadowOf(friends).getResultIntent();
        assertEquals("u2", picked.getStringExtra("DATA_ID"));
        assertEquals("Bob", picked.getStringExtra("DATA_FIRST_NAME"));
    }

    @Test
    public void browsingFriendsOpensAProfileOrAChat() throws Exception {
        openTrips();
        mMain.findViewById(R.id.layout_tab_mingle).performClick();   // the Mingle tab's "+" lists the friends
        dismissTutorial();
        mMain.findViewById(R.id.iv_right_actionbar).performClick();
        SubFragmentActivity friends = openList(mMain, R.id.search_box_recycler_view);

        // Tapping the body of row 1 starts a screen whose intent names ProfileFragment as the
        // fragment to host and carries that friend as a parcelable.
        clickRow(friendList(friends), 1);
        Intent profile = shadowOf(friends).getNextStartedActivity();
        assertEquals(ProfileFragment.class.getName(), profile.getStringExtra("ACTIVITY_FRAGMENT_CLASS"));
        assertEquals("u3", ((UserProfileShort) profile.getParcelableExtra("DATA_BUNDLE")).getId());

        // The returned rows are discarded, and the call only refreshes the list so that position 0
        // has a view holder to reach.
        rows(friendList(friends));
        friendList(friends).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_chat_one).performClick();
        Intent chat = shadowOf(friends).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u2", ((UserProfileShort) chat.getParcelableExtra("friend")).getId());
        // The chat button goes to MainActivity with the friend in the "friend" extra and also
        // finishes the browser.
        assertTrue(friends.isFinishing());
    }
}
