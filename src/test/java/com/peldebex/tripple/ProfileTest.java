/*
 * Checks the Profile tab from the signed-in user's side: the own profile's details, photo carousel
 * and settings launch, and the saving of the reverse-geocoded city from network and GPS fixes. It
 * also covers the prompt when location is off, a friend's profile and chat icon, the friends list
 * with its search by name or city, and avatars in recycled rows. Fixes come through the shadowed
 * LocationManager, and server state is set and read through api and http. Each sub-screen is built
 * from the intent its opener started, and ages are computed against today's UTC date so the
 * expected text stays correct over time.
 */
package com.peldebex.tripple;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peldebex.fragment.FriendsFragment;
import com.peldebex.fragment.ProfileFragment;
import com.peldebex.model.UserProfileShort;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends ProfileTestCase {

    /**
     * Counts whole years from the birthday to today's UTC date, so one day before a birthday the
     * result is still one lower than on the day itself.
     */
    private static String age(int year, int month, int day) {
        return String.valueOf(Period.between(LocalDate.of(year, month, day), LocalDate.now(ZoneOffset.UTC)).getYears());
    }

    /**
     * Stamps the fix with the current wall-clock time and the current elapsed-realtime nanos, so
     * it carries present times on both clocks the platform records.
     */
    private static Location fix(String provider, double lat, double lng) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /**
     * Reads the user's current_location from the server and joins it as "city, country", the same
     * form the profile shows.
     */
    private static String currentCity(String userId) throws Exception {
        JsonObject loc = JsonParser.parseString(api("GET", "/users/" + userId, null, null)).getAsJsonObject()
                .getAsJsonObject("current_location");
        return loc.get("city").getAsString() + ", " + loc.get("country").getAsString();
    }

    @Test
    public void ownProfileShowsDetailsPhotosAndSavesTheDeviceCity() throws Exception {
        // The network fix is in place before the screen opens, so the profile can find it as the
        // last known location rather than waiting for a live fix.
        device().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        device().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 41.39, 2.17));
        MainActivity main = openOwnProfile();

        // The city appears only once reverse geocoding of the fix has finished, hence the wait.
        assertTrue(Screens.waitFor(() -> Screens.texts(main).contains("Barcelona, Spain"), 5000));
        List<String> texts = Screens.texts(main);
        // The age part comes from the seeded birthday through age, giving a heading of the form
        // "name, age".
        assertTrue(texts.toString(), texts.containsAll(List.of("Alice Martin, " + age(1996, 4, 12), "Lyon",
                "Sorbonne University", "Museums by day, jazz by night.")));
        ViewPager photos = (ViewPager) main.findViewById(R.id.pager_profile_image);
        // One photo gives a single-page carousel whose indicator still shows; with no photos it is
        // hidden, as the carousel test below checks.
        assertEquals(1, photos.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.indicator_profile).getVisibility());

        // the reverse-geocoded city is saved to the stand-in and kept as the signed-in profile
        assertTrue(Screens.waitFor(() -> "Barcelona".equals(TrippleApplication.getUserProfile().getCurrentLocation().getCity()), 5000));
        assertEquals("Barcelona, Spain", currentCity("u1"));

        main.findViewById(R.id.iv_profile_settings).performClick();
        Intent settings = lastStarted(main);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The settings intent carries the profile's photo URLs as a string array.
        assertArrayEquals(new String[]{"https://travel-app-images.s3.amazonaws.com/profiles/alice.jpg"},
                settings.getStringArrayExtra("profile_image_urls"));
    }

    @Test
    public void fixesArrivingWhileOpenOnGpsSaveEachCity() throws Exception {
        MainActivity main = openOwnProfile();
        // The seeded city, before any fix arrives.
        assertEquals("Paris, France", currentCity("u1"));

        // A live GPS fix arriving while the profile is open updates the screen first and then the
        // saved profile.
        device().simulateLocation(fix(LocationManager.GPS_PROVIDER, 35.6, 139.7));
        assertTrue(Screens.waitFor(() -> Screens.texts(main).contains("Tokyo, Japan"), 5000));
        assertTrue(Screens.waitFor(() -> "Tokyo".equals(TrippleApplication.getUserProfile().getCurrentLocation().getCity()), 5000));
        assertEquals("Tokyo, Japan", currentCity("u1"));

        // a fix elsewhere a quarter of an hour later names that place, not the earlier city with the new country
        idle(15 * 60 * 1000);
        device().simulateLocation(fix(LocationManager.GPS_PROVIDER, 41.39, 2.17));
        assertTrue(Screens.waitFor(() -> Screens.texts(main).contains("Barcelona, Spain"), 5000));
        assertTrue(Screens.waitFor(() -> "Barcelona".equals(TrippleApplication.getUserProfile().getCurrentLocation().getCity()), 5000));
        // The server's copy holds both parts of the new place, city and country together.
        assertEquals("Barcelona, Spain", currentCity("u1"));
    }

    @Test
    public void locationOffAsksToOpenLocationSettings() throws Exception {
        device().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = openOwnProfile();

        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.settings_location_service), dialog.getMessage());
        // The positive button leads to the system location settings, and the profile still shows
        // the seeded city.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, lastStarted(main).getAction());
        assertTrue(Screens.texts(main).contains("Paris, France"));
    }

    @Test
    public void anotherUsersProfileShowsTheirDetailsAndTheFriendsChatIcon() throws Exception {
        MainActivity main = openOwnProfile();
        main.findViewById(R.id.iv_left_actionbar).performClick();
        SubFragmentActivity friends = open(main);
        RecyclerView list = (RecyclerView) friends.findViewById(R.id.search_box_recycler_view);
        // Two friends are seeded, and rows load asynchronously.
        assertTrue(Screens.waitFor(() -> list.getChildCount() == 2, 5000));

        // a friend's row opens the profile screen with the short profile, then the full one comes from the stand-in
        list.getChildAt(0).performClick();
        SubFragmentActivity bob = open(friends);
        assertTrue(Screens.waitFor(() -> Screens.texts(bob).contains("Always hungry."), 5000));
        assertTrue(Screens.texts(bob).containsAll(List.of("Bob Lee, " + age(1995, 11, 2), "London, United Kingdom",
                "Manchester", "University College London")));
        // The settings icon is not shown on another user's profile.
        assertFalse(bob.findViewById(R.id.iv_profile_settings).isShown());

        // the friend's chat icon hands the friend to the main screen and closes the list
        list.getChildAt(0).findViewById(R.id.iv_chat_one).performClick();
        Intent chat = lastStarted(friends);
        assertEquals(MainActivity.class.getName(), chat.getComponent().getClassName());
        // The friend travels to MainActivity as a parcelable short profile under FRIEND_KEY, here
        // with id u2.
        assertEquals("u2", ((UserProfileShort) chat.getParcelableExtra(FriendsFragment.FRIEND_KEY)).getId());
        assertTrue(friends.isFinishing());
    }

    /** Sets a seed user's photos as that user would, through the stand-in. */
    private static void setPhotos(String fbToken, String... urls) throws Exception {
        JsonArray photos = new JsonArray();
        Arrays.stream(urls).forEach(photos::add);
        api("PUT", "/users/me", tokenOf(fbToken), "{\"profile_images\":" + photos + "}");
    }

    @Test
    public void photoCarouselShowsUpToThreeLoadedPhotosAndNoIndicatorWithoutPhotos() throws Exception {
        MainActivity main = openOwnProfile();
        String photo = "https://travel-app-images.s3.amazonaws.com/profiles/bob-";
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Only photo 1 gets an object, a 30x30 PNG; photos 2 to 4 are listed on the profile with
        // nothing stored behind them.
        ImageIO.write(new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        http("PUT", photo + "1.png", png.toByteArray());
        // The first friend gets four URLs, the second gets none.
        setPhotos("fbtoken-bob-83d1e4", photo + "1.png", photo + "2.png", photo + "3.png", photo + "4.png");
        setPhotos("fbtoken-carol-b70a26");
        main.findViewById(R.id.iv_left_actionbar).performClick();
        SubFragmentActivity friends = open(main);
        RecyclerView list = (RecyclerView) friends.findViewById(R.id.search_box_recycler_view);
        assertTrue(Screens.waitFor(() -> list.getChildCount() == 2, 5000));

        list.getChildAt(0).performClick();
        SubFragmentActivity bob = open(friends);
        assertTrue(Screens.waitFor(() -> bob.findViewById(R.id.img_profile_image).isShown(), 5000));
        // Four URLs give three pages, so the carousel stops at three.
        assertEquals(3, ((ViewPager) bob.findViewById(R.id.pager_profile_image)).getAdapter().getCount());
        assertEquals(View.VISIBLE, bob.findViewById(R.id.indicator_profile).getVisibility());

        list.getChildAt(1).performClick();
        SubFragmentActivity carol = open(friends);
        assertTrue(Screens.waitFor(() -> Screens.texts(carol).contains("Hiking and street food."), 5000));
        // With no photos the carousel keeps one page, which shows the placeholder, and the
        // indicator is made invisible.
        assertEquals(1, ((ViewPager) carol.findViewById(R.id.pager_profile_image)).getAdapter().getCount());
        assertTrue(carol.findViewById(R.id.iv_profile_image_place_holder).isShown());
        assertEquals(View.INVISIBLE, carol.findViewById(R.id.indicator_profile).getVisibility());
    }

    @Test
    public void friendsListShowsFriendsByNameAndFindsThemByCity() throws Exception {
        MainActivity main = openOwnProfile();
        main.findViewById(R.id.iv_left_actionbar).performClick();
        SubFragmentActivity friends = open(main);
        RecyclerView list = (RecyclerView) friends.findViewById(R.id.search_box_recycler_view);
        assertTrue(Screens.waitFor(() -> list.getChildCount() == 2, 5000));
        // Friends are listed by name, in the order checked here.
        assertEquals(List.of("Bob Lee", "Carol Tan"), List.of(name(list, 0), name(list, 1)));
        assertEquals("https://travel-app-images.s3.amazonaws.com/profiles/carol.jpg",
                ((NetworkImageView) list.getChildAt(1).findViewById(R.id.riv_friend_item_avatar)).getImageURL());

        // the search box matches the friend's current city as well as names
        ((EditText) friends.findViewById(R.id.txt_search_input)).setText("singapore");
        assertTrue(Screens.waitFor(() -> list.getChildCount() == 1, 5000));
        assertEquals("Carol Tan", name(list, 0));
        list.getChildAt(0).performClick();
        Intent carol = lastStarted(friends);
        // A row click starts SubFragmentActivity naming ProfileFragment, with the friend's short
        // profile under DATA_BUNDLE.
        assertEquals(ProfileFragment.class.getName(), carol.getStringExtra("ACTIVITY_FRAGMENT_CLASS"));
        assertEquals("u3", ((UserProfileShort) carol.getParcelableExtra("DATA_BUNDLE")).getId());
    }

    @Test
    public void aFriendWithoutPhotosKeepsNoOtherFriendsAvatar() throws Exception {
        setPhotos("fbtoken-carol-b70a26");
        MainActivity main = openOwnProfile();
        main.findViewById(R.id.iv_left_actionbar).performClick();
        SubFragmentActivity friends = open(main);
        RecyclerView list = (RecyclerView) friends.findViewById(R.id.search_box_recycler_view);
        assertTrue(Screens.waitFor(() -> list.getChildCount() == 2, 5000));

        // Bob's row, then Carol's, go back to the pool, so Carol, who has no photo, gets Bob's row on the way back
        EditText search = (EditText) friends.findViewById(R.id.txt_search_input);
        // Narrowing to one row, then none, then back to all makes the list bind rows again from
        // its recycled pool.
        search.setText("singapore");
        assertTrue(Screens.waitFor(() -> list.getChildCount() == 1, 5000));
        search.setText("nobody");
        assertTrue(Screens.waitFor(() -> list.getChildCount() == 0, 5000));
        search.setText("");
        assertTrue(Screens.waitFor(() -> list.getChildCount() == 2, 5000));
        assertEquals("Carol Tan", name(list, 1));
        // The second friend has no photo, so the rebound avatar's URL must be null rather than one
        // left over from an earlier binding.
        assertEquals(null, ((NetworkImageView) list.getChildAt(1).findViewById(R.id.riv_friend_item_avatar)).getImageURL());
    }

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_friend_item_name)).getText().toString();
    }
}
