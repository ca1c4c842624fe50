/*
 * Shared setup and helpers for tests of the Trips tab and the screens it starts. openTrips logs
 * Alice in, opens the tab, swipes the tutorial away and keeps the activity and fragment in mMain
 * and mTrips. The feed helpers (list, cities, detailsFromFeed) then read these fields, so
 * openTrips must run before them. Recycler-view helpers force a large layout before looking rows
 * up, and dialog helpers work on Robolectric's latest dialog. idleScreen reads a fragment's
 * loading dialog by reflection to tell when its request has finished.
 */
package com.peldebex.tripple;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peldebex.fragment.BaseFragment;
import com.peldebex.fragment.TripsFragment;
import com.peldebex.fragment.TutorialOverlayFragment;
import com.peldebex.model.Trip;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertTrue;

/**
 * Trips tab tests: Alice logged in, the Trips tab open, and the screens it starts.
 */
public abstract class TripsTestCase extends AppTestCase {

    /**
     * Both are set by openTrips and are null until it runs; mTrips is whatever fragment is in the
     * main content frame at that moment.
     */
    protected MainActivity mMain;
    protected TripsFragment mTrips;

    /** Alice's Trips tab, with the feed loaded. */
    protected TripsFragment openTrips() throws Exception {
        mMain = startLoggedIn(Screens.ALICE);
        mMain.findViewById(R.id.btn_tab_trips).performClick();
        dismissTutorial();
        mTrips = (TripsFragment) mMain.getSupportFragmentManager().findFragmentById(R.id.fl_main_content_frame);
        // A non-empty list means the first feed request has come back.
        assertTrue(Screens.waitFor(() -> !list(mTrips).isEmpty(), 10000));
        return mTrips;
    }

    /** The user swipes through the tab's first-time tutorial. */
    protected void dismissTutorial() {
        // The short wait lets the tutorial overlay be added after the tab click; without it the
        // overlay may not yet be among the fragments and would be left up.
        idle(200);
        for (Fragment f : mMain.getSupportFragmentManager().getFragments()) {
            if (f instanceof TutorialOverlayFragment) {
                ((TutorialOverlayFragment) f).onSwipeOutAtEnd();
            }
        }
    }

    protected static StickyListHeadersListView listView(Fragment fragment) {
        return (StickyListHeadersListView) fragment.getView().findViewById(R.id.lv_contents);
    }

    /** The trips the Trips list shows, in order. */
    protected static List<Trip> list(Fragment fragment) {
        List<Trip> out = new ArrayList<>();
        ListAdapter adapter = listView(fragment).getAdapter();
        // A list view with no adapter yet yields an empty list instead of failing, which lets
        // waitFor poll before the first load.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.add((Trip) adapter.getItem(i));
        }
        return out;
    }

    protected static List<String> cities(Fragment fragment) {
        List<String> out = new ArrayList<>();
        for (Trip trip : list(fragment)) {
            // The id prefix keeps same-city trips apart, e.g. three Paris trips show as
            // "t1:Paris", "t2:Paris", "t3:Paris".
            out.add(trip.getId() + ":" + trip.getLocation().getCity());
        }
        return out;
    }

    protected static Fragment hosted(SubFragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_sub_fragment_content);
    }

    /** Taps the row at the position of a recycler view. */
    protected static void clickRow(RecyclerView rv, int position) {
        // rows lays the view out first, because findViewHolderForAdapterPosition gives null for a
        // row that was never laid out and the click would then throw.
        rows(rv);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Opens the sub-screen that the activity started last, waiting until its recycler view has rows. */
    protected static SubFragmentActivity openList(Activity from, int listId) throws Exception {
        // The wait is on the adapter count because the list is filled only after a request.
        SubFragmentActivity sub = next(from, SubFragmentActivity.class);
        RecyclerView rv = (RecyclerView) sub.findViewById(listId);
        assertTrue(Screens.waitFor(() -> rv.getAdapter().getItemCount() > 0, 10000));
        return sub;
    }

    /** The texts of the visible text views under a view, in layout order. */
    protected static List<String> textsIn(View view) {
        List<String> out = new ArrayList<>();
        // Any view that is not VISIBLE, INVISIBLE as well as GONE, drops its whole subtree. Empty
        // texts are skipped too, e.g. a row holding "Paris" and an empty subtitle gives ["Paris"].
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        // Children are walked in index order, depth first, which gives the layout order of the
        // result.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(textsIn(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Lays a recycler view out and gives the texts of each of its rows. */
    protected static List<List<String>> rows(RecyclerView rv) {
        // An exact 4000×4000 px size makes the recycler bind every row that fits; a row lying
        // below 4000 px would have no view holder and its lookup would throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 4000, 4000);
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.add(textsIn(rv.findViewHolderForAdapterPosition(i).itemView));
        }
        return out;
    }

    /** True once the fragment's loading dialog is down. */
    protected static boolean idleScreen(BaseFragment fragment) {
        try {
            // progressDialog is private to BaseFragment, so it is read by reflection. A renamed
            // field gives IllegalStateException, and a fragment that never made its dialog gives
            // NullPointerException.
            Field field = BaseFragment.class.getDeclaredField("progressDialog");
            field.setAccessible(true);
            return !((Dialog) field.get(fragment)).isShowing();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens a trip's details from its row in the Trips feed, its suggestions loaded. */
    protected SubFragmentActivity openDetails(String tripId) throws Exception {
        openTrips();
        return detailsFromFeed(tripId);
    }

    protected SubFragmentActivity detailsFromFeed(String tripId) throws Exception {
        // The position is the index of the first trip with that id; an id not in the feed makes
        // get() throw NoSuchElementException.
        int position = list(mTrips).indexOf(list(mTrips).stream().filter(t -> t.getId().equals(tripId)).findFirst().get());
        // The click goes to a freshly built row view, so it relies on the row's own click
        // listener, not on the list's item click.
        listView(mTrips).getAdapter().getView(position, null, listView(mTrips).getWrappedList()).performClick();
        SubFragmentActivity details = next(mMain, SubFragmentActivity.class);
        // Waits on the hosted details fragment's loading dialog, so the method returns only after
        // its data request has ended.
        assertTrue(Screens.waitFor(() -> idleScreen((BaseFragment) hosted(details)), 10000));
        return details;
    }

    protected static RecyclerView suggestions(Activity details) {
        return (RecyclerView) details.findViewById(R.id.rv_trip_details_list_suggestions);
    }

    /** The suggestions' texts in the list (row 0 is the trip's header). */
    protected static List<String> contents(SubFragmentActivity details) {
        List<String> out = new ArrayList<>();
        List<List<String>> rows = rows(suggestions(details));
        // Row 0 is skipped. A row with more than three texts gives its fourth; any other row gives
        // its whole text list as "[a, b]", so a short row still shows in a failed assert.
        for (List<String> row : rows.subList(1, rows.size())) {
            out.add(row.size() > 3 ? row.get(3) : String.valueOf(row));
        }
        return out;
    }

    /** Taps a view in a row of a recycler view. */
    protected static void tap(RecyclerView rv, int position, int viewId) {
        rows(rv);
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        (row.getId() == viewId ? row : row.findViewById(viewId)).performClick();
    }

    protected static void pickCity(Activity add, int position) throws Exception {
        add.findViewById(R.id.addTrip_btn_select_city).performClick();
        SubFragmentActivity cities = openList(add, R.id.search_box_recycler_view);
        clickRow((RecyclerView) cities.findViewById(R.id.search_box_recycler_view), position);
        // The picker's result is handed back to the add-trip screen only after the row has been
        // tapped.
        deliverResult(add, cities);
    }

    protected static void tagFriend(Activity add, int position) throws Exception {
        add.findViewById(R.id.addTrip_btn_add_friends).performClick();
        SubFragmentActivity friends = openList(add, R.id.search_box_recycler_view);
        clickRow((RecyclerView) friends.findViewById(R.id.search_box_recycler_view), position);
        deliverResult(add, friends);
    }

    /** Picks a date, days from today (UTC), in the from (true) or to date picker. */
    protected static void pickDate(Activity add, boolean from, int days) {
        add.findViewById(from ? R.id.layout_date_from : R.id.layout_date_to).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The day is today plus days in UTC; adding past the month's end rolls the month and year
        // on, and updateDate takes Calendar's 0-based month as it is.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.add(Calendar.DAY_OF_MONTH, days);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);   // the dialog hands the button click on through its handler
    }

    protected static void pickPrivacy(Activity add, int position) {
        add.findViewById(R.id.addTrip_btn_select_privacy).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // performItemClick with the row's view and its position selects the entry the way a tap
        // would; the positive button then confirms it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
    }

    protected static void pickActivities(Activity add, int viewId, int... positions) throws Exception {
        ViewGroup activities = (ViewGroup) add.findViewById(viewId);
        // Waits until the group holds all eight activity views, since they arrive after a load;
        // the positions index those children.
        assertTrue(Screens.waitFor(() -> activities.getChildCount() == 8, 10000));
        for (int position : positions) {
            activities.getChildAt(position).performClick();
        }
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * The text of the latest toast shown, or null if no toast has been shown.
     */
    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static boolean visible(View view) {
        // A null view counts as not visible. Only this view's own visibility is checked, unlike
        // isShown, which also checks its parents.
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
