/*
 * Tests the footprints screens reached from a profile. They cover the list of past trips under
 * sticky start-date headers, adding a footprint with city, dates and photo, viewing and editing
 * one, and deleting one with a swipe. footprints opens the list from a profile screen and waits
 * for rows. The open, lastForResult, deliverResult, pickDate and idle helpers from the base class
 * build each next screen and route its result back. Photos come in as files written to the app's
 * images folder, as the camera screen would hand them back. Server state is read back through
 * stubFootprints and stubFootprint.
 */
package com.peldebex.tripple;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peldebex.fragment.FootprintFullSizeImageFragment;
import com.peldebex.model.Footprint;
import com.peldebex.view.FlightTimeViewFull;
import com.peldebex.view.SelectPhotoImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FootprintsTest extends ProfileTestCase {

    /**
     * Every uploaded image is stored under this prefix plus the picture file's name, so its
     * expected URL can be built from the name passed to addPhoto.
     */
    private static final String BUCKET = "https://travel-app-images.s3.amazonaws.com/trip-images/";

    private static String shown(LocalDate day) {
        // Locale.US keeps month abbreviations English whatever the default locale. The pattern
        // always gives 11 characters, which is why a header is the first 11 characters of a date
        // range.
        return day.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US));
    }

    /** The footprints screen of the given profile screen; the list loads shortly after it opens. */
    private static SubFragmentActivity footprints(Activity profile) throws Exception {
        profile.findViewById(R.id.iv_right_actionbar).performClick();
        SubFragmentActivity list = open(profile);
        // Lets the screen post its first load before polling for rows.
        idle(100);
        assertTrue(Screens.waitFor(() -> rows(list).getCount() > 0, 5000));
        return list;
    }

    private static ListAdapter rows(Activity list) {
        // Counts rows through the inner list that the sticky-header view wraps.
        return listView(list).getWrappedList().getAdapter();
    }

    private static StickyListHeadersListView listView(Activity list) {
        return (StickyListHeadersListView) list.findViewById(R.id.lv_footprints_content);
    }

    private static String city(Activity list, int position) {
        return ((Footprint) listView(list).getAdapter().getItem(position)).getLocation().getCity();
    }

    private static JsonArray stubFootprints(String userId) throws Exception {
        return JsonParser.parseString(api("GET", "/users/" + userId + "/footprints", null, null)).getAsJsonObject()
                .getAsJsonArray("footprints");
    }

    private static JsonObject stubFootprint(String userId, String id) throws Exception {
        for (JsonElement e : stubFootprints(userId)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        // Returns null when no footprint has that id; this is how a deletion is checked.
        return null;
    }

    /** What the camera screen hands back: a full and a cropped picture in the app's image folder. */
    private static Intent photoTaken(int slot, String name) throws Exception {
        // The mkdirs result is ignored because the folder may already exist from an earlier photo.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "images");
        dir.mkdirs();
        File full = new File(dir, name + ".png");
        File cropped = new File(dir, name + "_cropped.png");
        // Full and cropped pictures get different sizes, 40x30 and 40x20, so the two files differ.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", full);
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", cropped);
        // These extras carry the slot's 0-based index and the two file paths, as a camera result
        // does.
        return new Intent().putExtra("profile_image_index", slot).putExtra("profile_full_image_path", full.getPath())
                .putExtra("profile_cropped_image_path", cropped.getPath());
    }

    /** Taps an empty photo slot and returns the camera screen's result to it; waits for the upload. */
    private static void addPhoto(Activity detail, int slotId, int slot, String name) throws Exception {
        detail.findViewById(slotId).findViewById(R.id.iv_select_photo).performClick();
        // The request code of the camera launch is needed to route the result back to this screen.
        ShadowActivity.IntentForResult camera = lastForResult(detail);
        assertEquals(TakingPhotoActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(slot, camera.intent.getIntExtra("profile_image_index", -1));
        // Resets toasts so the wait below sees only the upload's outcome, not an older toast.
        ShadowToast.reset();
        deliverResult(detail, camera.requestCode, Activity.RESULT_OK, photoTaken(slot, name));
        assertTrue(Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals(detail.getString(R.string.uploaded), ShadowToast.getTextOfLatestToast());
    }

    /** The shown row of a footprint, found by its "City, Country" text. */
    private static View row(Activity list, String cityCountry) {
        // Searches the whole inner list for a name view with that text, then climbs parents until
        // one contains the delete button, which is the full row. It throws if no name matches.
        for (View v : allViews(listView(list).getWrappedList())) {
            if (v.getId() == R.id.tv_footprint_name && cityCountry.equals(((TextView) v).getText().toString())) {
                View row = v;
                while (row.findViewById(R.id.btn_footprint_delete) == null) {
                    row = (View) row.getParent();
                }
                return row;
            }
        }
        throw new AssertionError("no row " + cityCountry);
    }

    /**
     * Collects depth first, with each parent before its children.
     */
    private static List<View> allViews(View view) {
        List<View> out = new ArrayList<>();
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(allViews(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** A finger sliding the row to the left. */
    private static void swipeLeft(View row) {
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        // Starts 150 px in from the row's left edge so the finger has room to move left.
        float x = at[0] + 150;
        float y = at[1] + row.getHeight() / 2f;
        // Moving twice the touch slop makes the gesture count as a drag, not a tap.
        float slop = ViewConfiguration.get(row.getContext()).getScaledTouchSlop();
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 2 * slop, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 2 * slop, y, 0));
        // One second lets the row's slide finish before the delete button is checked.
        idle(1000);
    }

    /** Taps a row and builds the footprint screen that opens. */
    private static SubFragmentActivity openFootprint(Activity list, String cityCountry) {
        row(list, cityCountry).performClick();
        return open(list);
    }

    private static String rightAction(Activity activity) {
        TextView action = (TextView) activity.findViewById(R.id.tv_right_actionbar);
        // Gives "" when the action is hidden, so a screen without an action compares equal to "".
        return action.isShown() ? action.getText().toString() : "";
    }

    private static LocalDate day(long ms) {
        // Uses the UTC day, the same zone the tests pick dates in, so a stored millisecond value
        // maps back to the day that was picked.
        return Instant.ofEpochMilli(ms).atZone(ZoneOffset.UTC).toLocalDate();
    }

    @Test
    public void ownFootprintsNewestFirstUnderStartDateHeaders() throws Exception {
        SubFragmentActivity list = footprints(openOwnProfile());

        // The two seeded footprints are shown newest first: Barcelona, then Berlin.
        assertEquals(2, rows(list).getCount());
        assertEquals("Barcelona", city(list, 0));
        assertEquals("Berlin", city(list, 1));
        List<String> texts = Screens.texts(list);
        int row = texts.indexOf("Barcelona, Spain");
        // In screen order, the date range follows the row's name.
        String dates = texts.get(row + 1);
        assertTrue(dates, dates.matches("\\d\\d \\w{3} \\d{4} - \\d\\d \\w{3} \\d{4}"));
        // the sticky header over the row is its start date
        assertTrue(texts.contains(dates.substring(0, 11)));
        assertTrue(texts.contains("Berlin, Germany"));
        assertTrue(list.findViewById(R.id.iv_right_actionbar).isShown());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        MainActivity main = openOwnProfile();
        for (int i = 1; i <= 10; i++) {
            // Ten footprints on consecutive days, 86,400,000 ms apart. With the two seeded ones,
            // the user then has twelve.
            api("POST", "/footprints", null, "{\"start_date\":" + (1000000000000L + i * 86400000L) + ",\"end_date\":"
                    + (1000000000000L + i * 86400000L) + ",\"location\":{\"country\":\"Japan\",\"city\":\"Tokyo\"}}");
        }
        SubFragmentActivity list = footprints(main);
        // Only ten of the twelve come with the first page.
        assertEquals(10, rows(list).getCount());

        // Selecting the last loaded row, index 9, reaches the end and loads the remaining two.
        listView(list).setSelection(9);
        assertTrue(Screens.waitFor(() -> rows(list).getCount() == 12, 5000));
        assertEquals("Tokyo", city(list, 11));
    }

    @Test
    public void addFootprintWithCityDatesAndPhoto() throws Exception {
        SubFragmentActivity list = footprints(openOwnProfile());
        list.findViewById(R.id.iv_right_actionbar).performClick();
        // Taken before the add screen is built so its request code can later route that screen's
        // result back to the list.
        ShadowActivity.IntentForResult addIntent = lastForResult(list);
        SubFragmentActivity add = open(list);
        assertEquals(add.getString(R.string.save), ((TextView) add.findViewById(R.id.tv_right_actionbar)).getText());

        add.findViewById(R.id.btn_footprint_select_city).performClick();
        ShadowActivity.IntentForResult cityIntent = lastForResult(add);
        SubFragmentActivity cities = open(add);
        RecyclerView cityRows = (RecyclerView) cities.findViewById(R.id.search_box_recycler_view);
        assertTrue(Screens.waitFor(() -> cityRows.getChildCount() > 1, 5000));
        // Child 1 is the second search row, which is expected to be London.
        cityRows.getChildAt(1).performClick();
        // The city screen's result carries the chosen city back into the add screen's button.
        deliverResult(add, cityIntent.requestCode, cities);
        assertEquals("London, United Kingdom", ((TextView) add.findViewById(R.id.btn_footprint_select_city)).getText());

        // The range starts 40 days back and spans 6 days, so both dates pass the
        // not-later-than-today check.
        LocalDate from = LocalDate.now(ZoneOffset.UTC).minusDays(40);
        LocalDate to = from.plusDays(6);
        pickDate(add, R.id.layout_date_from, from);
        pickDate(add, R.id.layout_date_to, to);
        // Slot image_2 is index 1 in the camera intent.
        addPhoto(add, R.id.image_2, 1, "IMG_20261001");

        add.findViewById(R.id.tv_right_actionbar).performClick();
        // Saving finishes the add screen once the server has replied.
        assertTrue(Screens.waitFor(add::isFinishing, 5000));
        assertEquals(add.getString(R.string.saved), ShadowToast.getTextOfLatestToast());

        // the list reloads with the new footprint first
        deliverResult(list, addIntent.requestCode, add);
        // Three rows: the two seeded footprints plus the new one.
        assertTrue(Screens.waitFor(() -> rows(list).getCount() == 3, 5000));
        assertEquals("London", city(list, 0));
        assertTrue(Screens.texts(list).contains(shown(from) + " - " + shown(to)));

        JsonObject saved = stubFootprints("u1").get(0).getAsJsonObject();
        assertEquals("London", saved.getAsJsonObject("location").get("city").getAsString());
        // The footprint stores only the cropped picture's URL, but both the full and the cropped
        // picture must have been uploaded.
        assertEquals(BUCKET + "IMG_20261001_cropped.png", saved.getAsJsonArray("images").get(0).getAsString());
        assertTrue(http("GET", BUCKET + "IMG_20261001.png", null).length > 0);
        assertTrue(http("GET", BUCKET + "IMG_20261001_cropped.png", null).length > 0);
    }

    @Test
    public void newFootprintNeedsACityAndAPastDate() throws Exception {
        SubFragmentActivity list = footprints(openOwnProfile());
        list.findViewById(R.id.iv_right_actionbar).performClick();
        SubFragmentActivity add = open(list);

        // A start two days ahead is refused with a toast, and getTimeFrom stays 0.
        pickDate(add, R.id.layout_date_from, LocalDate.now(ZoneOffset.UTC).plusDays(2));
        assertEquals(add.getString(R.string.flight_time_prompt_select_date_not_later_than_today),
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((FlightTimeViewFull) add.findViewById(R.id.view_flight_time)).getTimeFrom());
        pickDate(add, R.id.layout_date_from, LocalDate.now(ZoneOffset.UTC));   // today passes
        assertNotEquals(0, ((FlightTimeViewFull) add.findViewById(R.id.view_flight_time)).getTimeFrom());

        // Saving without a city only shows a toast. The screen stays open and the server still
        // holds two footprints.
        add.findViewById(R.id.tv_right_actionbar).performClick();
        assertEquals(add.getString(R.string.footprint_prompt_select_city), ShadowToast.getTextOfLatestToast());
        // Runs pending main-thread work so that a finish would already have happened.
        idle(0);
        assertFalse(add.isFinishing());
        assertEquals(2, stubFootprints("u1").size());
    }

    @Test
    public void failedPhotoUploadLeavesTheSlotEmpty() throws Exception {
        SubFragmentActivity list = footprints(openOwnProfile());
        list.findViewById(R.id.iv_right_actionbar).performClick();
        SubFragmentActivity add = open(list);
        add.findViewById(R.id.image_1).findViewById(R.id.iv_select_photo).performClick();
        // A path to a file that does not exist and an empty cropped path make the upload fail.
        deliverResult(add, lastForResult(add).requestCode, Activity.RESULT_OK, new Intent().putExtra("profile_image_index", 0)
                .putExtra("profile_full_image_path", "/gone/IMG_1.png").putExtra("profile_cropped_image_path", ""));
        assertTrue(Screens.waitFor(() -> add.getString(R.string.upload_failure_title).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(null, ((SelectPhotoImageView) add.findViewById(R.id.image_1)).getImageUrl());
    }

    @Test
    public void viewAndEditOwnFootprintThenSeeItsNewPhotoFullSize() throws Exception {
        SubFragmentActivity list = footprints(openOwnProfile());
        SubFragmentActivity detail = openFootprint(list, "Barcelona, Spain");
        // Taken right after the tap so its request code routes the footprint screen's result back
        // to the list.
        ShadowActivity.IntentForResult started = lastForResult(list);
        assertEquals("Barcelona", ((TextView) detail.findViewById(R.id.tv_action_bar_title)).getText());
        assertEquals("Barcelona, Spain", ((TextView) detail.findViewById(R.id.tv_footprint_name)).getText());
        assertEquals(detail.getString(R.string.edit), rightAction(detail));
        SelectPhotoImageView first = (SelectPhotoImageView) detail.findViewById(R.id.image_1);
        assertEquals(BUCKET + "barcelona-alice.jpg", first.getImageUrl());
        // The stored start is kept to show that editing the end date leaves it as it was.
        long start = stubFootprint("u1", "f1").get("start_date").getAsLong();

        // edit: replace the photo, move the end date
        detail.findViewById(R.id.tv_right_actionbar).performClick();
        assertEquals(detail.getString(R.string.done), rightAction(detail));
        // Deleting the existing photo empties slot 0 for the new one.
        first.findViewById(R.id.iv_select_photo_del).performClick();
        addPhoto(detail, R.id.image_1, 0, "IMG_20260820");
        LocalDate end = day(start).plusDays(2);
        pickDate(detail, R.id.layout_date_to, end);
        detail.findViewById(R.id.tv_right_actionbar).performClick();
        assertTrue(Screens.waitFor(() -> detail.getString(R.string.saved).equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After saving, the screen stays open in view mode, with the action back to edit and
        // RESULT_OK set for the list.
        assertEquals(detail.getString(R.string.edit), rightAction(detail));
        assertFalse(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        JsonObject saved = stubFootprint("u1", "f1");
        assertEquals(end, day(saved.get("end_date").getAsLong()));
        assertEquals(start, saved.get("start_date").getAsLong());
        assertEquals(List.of(BUCKET + "IMG_20260820_cropped.png"),
                List.of(saved.getAsJsonArray("images").get(0).getAsString()));
        // The old photo is gone; only the new cropped one is stored.
        assertEquals(1, saved.getAsJsonArray("images").size());

        // the photo opens full size, from the full upload rather than the cropped one
        first.findViewById(R.id.iv_select_photo).performClick();
        Intent full = lastStarted(detail);
        assertEquals(FootprintFullSizeImageFragment.class.getName(), full.getStringExtra("ACTIVITY_FRAGMENT_CLASS"));
        SubFragmentActivity photo = open(detail);
        NetworkImageView image = (NetworkImageView) photo.findViewById(R.id.iv_footprint_full_image);
        // The full-size view loads the full upload, not the cropped one.
        assertEquals(BUCKET + "IMG_20260820.png", image.getImageURL());
        photo.findViewById(R.id.iv_right_actionbar).performClick();
        assertTrue(photo.isFinishing());

        // back on the list, the saved dates show
        deliverResult(list, started.requestCode, detail);
        LocalDate from = day(start);
        assertTrue(Screens.waitFor(() -> Screens.texts(list).contains(shown(from) + " - " + shown(end)), 5000));
    }

    @Test
    public void aPhotoNotLoadedOfflineLoadsOnceOnline() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // A real PNG is put at the seeded photo's URL so the image yields a bitmap once it is
        // loaded.
        http("PUT", BUCKET + "barcelona-alice.jpg", png.toByteArray());
        SubFragmentActivity list = footprints(openOwnProfile());
        ConnectivityManager connectivity = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        // With no active network when the footprint screen opens, its first photo is not loaded.
        network.setActiveNetworkInfo(null);
        SubFragmentActivity detail = openFootprint(list, "Barcelona, Spain");

        // The network is restored before editing.
        network.setActiveNetworkInfo(online);
        detail.findViewById(R.id.tv_right_actionbar).performClick();
        addPhoto(detail, R.id.image_2, 1, "IMG_20260901");   // the upload shows every slot again
        ImageView first = (ImageView) detail.findViewById(R.id.image_1).findViewById(R.id.iv_select_photo);
        assertTrue(Screens.waitFor(() -> first.getDrawable() instanceof BitmapDrawable, 5000));
    }

    @Test
    public void leavingAnEditWithUnsavedChangesAsksToSave() throws Exception {
        SubFragmentActivity list = footprints(openOwnProfile());
        JsonObject before = stubFootprint("u1", "f2");
        // One day before the stored end, so the edit is an actual change.
        LocalDate end = day(before.get("end_date").getAsLong()).minusDays(1);

        SubFragmentActivity discard = openFootprint(list, "Berlin, Germany");
        discard.findViewById(R.id.tv_right_actionbar).performClick();
        pickDate(discard, R.id.layout_date_to, end);
        // Going back with an unsaved change asks whether to save.
        discard.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(discard.getString(R.string.footprint_prompt_save), shadowOf(ask).getMessage());
        // The negative answer discards: the screen finishes and the server record is unchanged.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(discard.isFinishing());
        assertEquals(before, stubFootprint("u1", "f2"));

        SubFragmentActivity keep = openFootprint(list, "Berlin, Germany");
        keep.findViewById(R.id.tv_right_actionbar).performClick();
        pickDate(keep, R.id.layout_date_to, end);
        keep.onBackPressed();
        // The positive answer saves, shows the saved toast and stores the new end date.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(() -> keep.getString(R.string.saved).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(end, day(stubFootprint("u1", "f2").get("end_date").getAsLong()));

        // nothing changed: back just leaves
        SubFragmentActivity view = openFootprint(list, "Berlin, Germany");
        // A footprint that was only viewed, never put into edit mode, leaves on back without
        // asking.
        view.onBackPressed();
        assertTrue(view.isFinishing());
    }

    @Test
    public void someoneElsesFootprintsCanOnlyBeViewed() throws Exception {
        MainActivity main = openOwnProfile();
        // The left action-bar icon on the own profile opens a list of two other users; the first
        // one is opened.
        main.findViewById(R.id.iv_left_actionbar).performClick();
        SubFragmentActivity friends = open(main);
        RecyclerView friendRows = (RecyclerView) friends.findViewById(R.id.search_box_recycler_view);
        assertTrue(Screens.waitFor(() -> friendRows.getChildCount() == 2, 5000));
        friendRows.getChildAt(0).performClick();
        SubFragmentActivity bob = open(friends);
        assertTrue(Screens.waitFor(() -> Screens.texts(bob).contains("Always hungry."), 5000));

        SubFragmentActivity list = footprints(bob);
        assertEquals("New York", city(list, 0));
        // The add icon is hidden on someone else's list.
        assertFalse(list.findViewById(R.id.iv_right_actionbar).isShown());
        swipeLeft(row(list, "New York, United States"));
        // A swipe on someone else's row does not reveal the delete button.
        assertFalse(row(list, "New York, United States").findViewById(R.id.btn_footprint_delete).isShown());

        SubFragmentActivity detail = openFootprint(list, "New York, United States");
        assertEquals("New York", ((TextView) detail.findViewById(R.id.tv_action_bar_title)).getText());
        // Someone else's footprint screen has no right action at all.
        assertEquals("", rightAction(detail));
    }

    @Test
    public void swipedOwnFootprintIsDeleted() throws Exception {
        SubFragmentActivity list = footprints(openOwnProfile());
        View berlin = row(list, "Berlin, Germany");
        swipeLeft(berlin);
        // The swipe reveals the row's delete button.
        View delete = berlin.findViewById(R.id.btn_footprint_delete);
        assertTrue(delete.isShown());
        assertEquals(Gravity.CENTER, ((TextView) delete).getGravity());   // the platform button's look

        delete.performClick();
        // Runs the removal on the main thread. The row is gone at once, while the deleted toast
        // arrives after the server replies.
        idle(0);
        assertEquals(1, rows(list).getCount());
        assertEquals("Barcelona", city(list, 0));
        assertTrue(Screens.waitFor(() -> list.getString(R.string.footprint_deleted).equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The server no longer holds f2 and keeps a single footprint.
        assertEquals(null, stubFootprint("u1", "f2"));
        assertEquals(1, stubFootprints("u1").size());
    }
}
