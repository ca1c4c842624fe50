/*
 * Checks the settings screen reached from the profile: its three photo slots and four notification
 * switches, and that saving writes both to the server's stored profile and to the application's
 * cached profile. Photos come in through a faked result from the photo screen in takePhoto, and
 * images are served through http() and image() from PhotoTestCase. storedProfile() reads u1's
 * profile back for the final comparisons, and save() clicks the action bar and waits for the
 * screen to finish.
 */
package com.peldebex.tripple;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.Switch;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peldebex.request.ApiHelper;
import com.peldebex.view.SettingProfilePhotoView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4 job 8: settings (profile photo slots and notification switches) saved to the profile. */
public class SettingsTest extends PhotoTestCase {

    /**
     * Alice's seeded photo; the first test uploads a 100 by 200 JPEG under this address so the
     * slot can load it.
     */
    private static final String ALICE_PHOTO = "https://travel-app-images.s3.amazonaws.com/profiles/alice.jpg";

    /**
     * Folder for the image files the photo screen would have written.
     */
    private final File mImages = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "images");

    private static SettingProfilePhotoView slot(Activity settings, int index) {
        // Index 0 to 2 picks a slot; any other index throws ArrayIndexOutOfBoundsException.
        return settings.findViewById(new int[]{R.id.spv_settings_photo_1, R.id.spv_settings_photo_2,
                R.id.spv_settings_photo_3}[index]);
    }

    /** Taps an empty slot and hands back what the photo screen returns. */
    private static void takePhoto(Activity settings, int index, String fullPath, String croppedPath) {
        slot(settings, index).performClick();
        ShadowActivity.IntentForResult photo = shadowOf(settings).getNextStartedActivityForResult();
        // The slot index goes to the photo screen and comes back in profile_image_index with the
        // full and cropped paths.
        assertEquals(index, photo.intent.getIntExtra("profile_image_index", -1));
        shadowOf(settings).receiveResult(photo.intent, Activity.RESULT_OK, new Intent()
                .putExtra("profile_image_index", index).putExtra("profile_full_image_path", fullPath)
                .putExtra("profile_cropped_image_path", croppedPath));
    }

    private static void save(Activity settings) throws InterruptedException {
        settings.findViewById(R.id.tv_right_actionbar).performClick();
        // Saving must end with the screen finishing; after 10 seconds waitFor gives up and the
        // test fails.
        assertTrue(Screens.waitFor(settings::isFinishing, 10000));
    }

    /** Alice's profile as the stand-in holds it. */
    private static JsonObject storedProfile() throws Exception {
        return JsonParser.parseString(new String(http("GET", ApiHelper.getUserUrl("u1"), null), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    private static float ratio(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Width over height: a 100 by 200 bitmap gives 0.5, a 300 by 100 one gives 3.
        return bitmap.getWidth() / (float) bitmap.getHeight();
    }

    @Test
    public void newPhotoAndSwitchesAreSavedToTheProfile() throws Exception {
        http("PUT", ALICE_PHOTO, image(100, 200, Bitmap.CompressFormat.JPEG));
        ActivityController<MainActivity> main = startMain(Screens.ALICE);
        ActivityController<SettingsActivity> controller = openSettings(main.get());
        // Pausing and stopping main leaves settings in front, as on a device; main is restarted at
        // the end.
        main.pause().stop();
        SettingsActivity settings = controller.get();
        assertArrayEquals(new String[]{ALICE_PHOTO}, settings.getIntent().getStringArrayExtra("profile_image_urls"));

        ImageView first = slot(settings, 0).findViewById(R.id.iv_setting_profile_photo);
        // A ratio of 0.5 shows the slot displays the uploaded 100 by 200 image.
        assertTrue(waitWithClock(() -> first.getDrawable() instanceof BitmapDrawable && ratio(first) == 0.5f, 10000));
        assertTrue(slot(settings, 0).hasImageAttached());
        assertFalse(slot(settings, 1).hasImageAttached());
        for (int id : new int[]{R.id.sw_settings_notify_ask, R.id.sw_settings_notify_trips,
                R.id.sw_settings_notify_friends, R.id.sw_settings_notify_chat}) {
            assertTrue(((Switch) settings.findViewById(id)).isChecked());
        }
        ((Switch) settings.findViewById(R.id.sw_settings_notify_ask)).setChecked(false);
        ((Switch) settings.findViewById(R.id.sw_settings_notify_chat)).setChecked(false);

        // The crop is 300 by 100, so a ratio near 3 shows the slot displays the crop, not the 400
        // by 300 full image.
        takePhoto(settings, 1, imageFile(mImages, "IMG_full.jpg", 400, 300).getPath(),
                imageFile(mImages, "IMG_crop.jpg", 300, 100).getPath());
        ImageView second = slot(settings, 1).findViewById(R.id.iv_setting_profile_photo);
        assertTrue(Screens.waitFor(() -> slot(settings, 1).hasImageAttached(), 10000));
        assertEquals(3f, ratio(second), 0.05);
        save(settings);

        // The uploaded name is the full file's name with _cropped added, under trip-images.
        String uploaded = "https://travel-app-images.s3.amazonaws.com/trip-images/IMG_full_cropped.jpg";
        JsonObject stored = storedProfile();
        JsonArray images = new JsonArray();
        images.add(ALICE_PHOTO);
        images.add(uploaded);
        // Order matters: the existing photo keeps the first place and the new one follows.
        assertEquals(images, stored.get("profile_images"));
        JsonObject notifications = JsonParser.parseString(
                "{\"ask\":false,\"trips\":true,\"friends\":true,\"chat\":false}").getAsJsonObject();
        assertEquals(notifications, stored.get("notifications"));
        // The cached profile in TrippleApplication changes too, not only the server's copy.
        assertFalse(TrippleApplication.getUserProfile().getNotifications().getChat());

        // back on the profile, its photos
        main.restart().start().resume();
        ViewPager photos = main.get().findViewById(R.id.pager_profile_image);
        assertEquals(2, photos.getAdapter().getCount());
    }

    @Test
    public void deletedPhotoIsLeftOutAndAFailedUploadIsTold() throws Exception {
        SettingsActivity settings = openSettings(startMain(Screens.ALICE).get()).get();
        // the stand-in has no such image: the slot keeps it though it cannot show it
        assertTrue(waitWithClock(() -> slot(settings, 0).hasImageAttached(), 10000));
        // The delete icon empties the slot at once.
        slot(settings, 0).findViewById(R.id.iv_setting_profile_photo_del).performClick();
        assertFalse(slot(settings, 0).hasImageAttached());

        // The full image file was never written and the crop path is empty, so the upload fails,
        // the failure toast shows and the slot stays empty.
        takePhoto(settings, 0, new File(mImages, "IMG_gone.jpg").getPath(), "");
        assertTrue(Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals(settings.getString(R.string.upload_failure_title), ShadowToast.getTextOfLatestToast());
        assertFalse(slot(settings, 0).hasImageAttached());
        save(settings);

        // Saving with every slot empty stores an empty photo list and leaves the cached profile
        // with no images.
        assertEquals(new JsonArray(), storedProfile().get("profile_images"));
        assertEquals(0, TrippleApplication.getUserProfile().getProfileImages().length);
    }
}
