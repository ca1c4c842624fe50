/*
 * Tests the photo screen, TakingPhotoActivity, reached either from a settings photo slot or
 * through UiHelper with the caller's own band height. Helpers open the screen from a slot, wait
 * for the zoom image and return its bitmap, and read an image file's size without decoding its
 * pixels. The tests take a shot or answer a gallery pick, press the right action bar button and
 * check the result's index and the full and cropped files. A gallery answer needs pause, then
 * receiveResult, then resume.
 */
package com.peldebex.tripple;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.peldebex.helper.UiHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4 job 5: take or choose a photo and crop it (TakingPhotoActivity). */
public class TakingPhotoTest extends PhotoTestCase {

    /**
     * Opens settings from a fresh main screen for the ALICE seed user and clicks the slot's photo
     * view. The slot must be 0, 1 or 2, or the array index throws. Settings must have asked for a
     * result with request code 1101, and the photo screen is built from that very intent so its
     * extras carry over.
     */
    private ActivityController<TakingPhotoActivity> openPhotoFromSettingsSlot(int slot) throws Exception {
        SettingsActivity settings = openSettings(startMain(Screens.ALICE).get()).get();
        settings.findViewById(new int[]{R.id.spv_settings_photo_1, R.id.spv_settings_photo_2,
                R.id.spv_settings_photo_3}[slot]).performClick();
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(1101, started.requestCode);
        return Robolectric.buildActivity(TakingPhotoActivity.class, started.intent).setup();
    }

    /**
     * Polls up to 10 s for the zoom view to get a drawable. The zoom view must then be shown and
     * the camera preview hidden, and the drawable must be a BitmapDrawable or the cast throws.
     */
    private static Bitmap shown(TakingPhotoActivity photo) throws InterruptedException {
        ImageView zoom = photo.findViewById(R.id.ivZoom);
        assertTrue(Screens.waitFor(() -> zoom.getDrawable() != null, 10000));
        assertTrue(zoom.isShown());
        assertFalse(photo.findViewById(R.id.sv_camera_preview).isShown());
        return ((BitmapDrawable) zoom.getDrawable()).getBitmap();
    }

    /**
     * With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight, so sizes are
     * checked without loading the image.
     */
    private static BitmapFactory.Options size(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    @Test
    public void shutterPhotoIsTurnedUprightCroppedAndReturned() throws Exception {
        TakingPhotoActivity photo = openPhotoFromSettingsSlot(1).get();
        photo.findViewById(R.id.iv_taking_image).performClick();

        // The shutter must write exactly one file into Pictures/MyCameraApp, byte for byte the
        // JPEG that DeviceCamera returns. The count of 1 assumes the folder starts empty.
        File[] taken = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "MyCameraApp").listFiles();
        assertEquals(1, taken.length);
        assertArrayEquals(DeviceCamera.sJpeg, Files.readAllBytes(taken[0].toPath()));
        // the sensor is at 90°: the 400x300 shot shows upright
        Bitmap shown = shown(photo);
        // The 400x300 shot turned by 90° is 300 wide and 400 high, so taller than wide proves the
        // turn.
        assertTrue(shown.getHeight() > shown.getWidth());

        photo.findViewById(R.id.tv_right_actionbar).performClick();
        assertTrue(photo.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
        Intent result = shadowOf(photo).getResultIntent();
        assertEquals(1, result.getIntExtra("profile_image_index", -1));
        // The full image keeps the turned 300x400 size. The cropped image is as wide as the
        // zoomable band and as high as settings_cropping_zone_h truncated to int.
        BitmapFactory.Options full = size(result.getStringExtra("profile_full_image_path"));
        assertEquals(300, full.outWidth);
        assertEquals(400, full.outHeight);
        View band = photo.findViewById(R.id.zoomable_view_id);
        BitmapFactory.Options cropped = size(result.getStringExtra("profile_cropped_image_path"));
        assertEquals(band.getWidth(), cropped.outWidth);
        assertEquals((int) photo.getResources().getDimension(R.dimen.settings_cropping_zone_h), cropped.outHeight);
    }

    /**
     * Clicks the gallery button and checks for an ACTION_PICK on the external images store, then
     * pauses the screen. The caller feeds the answer with receiveResult and then resumes, so the
     * result arrives before onResume.
     */
    private static Intent pickFromGallery(ActivityController<TakingPhotoActivity> photo) {
        photo.get().findViewById(R.id.iv_image_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(photo.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // the gallery covers the screen until it answers
        photo.pause();
        return pick.intent;
    }

    @Test
    public void galleryImageIsShownAsItIsAndCroppedToTheCallersBand() throws Exception {
        SettingsActivity settings = openSettings(startMain(Screens.ALICE).get()).get();
        float zone = settings.getResources().getDimension(R.dimen.footprint_cropping_zone_h);
        // a caller with its own band height, as FootprintDetailFragment
        UiHelper.launchTakingPhotoActivity(settings, 2, zone);
        ActivityController<TakingPhotoActivity> photo = Robolectric.buildActivity(TakingPhotoActivity.class,
                shadowOf(settings).getNextStartedActivityForResult().intent).setup();
        // The picked image is a 200x500 PNG in the app's cache. Its 0.4 aspect ratio must survive
        // into the shown bitmap within 0.01, and its bytes into the full-image file unchanged.
        File picked = imageFile(RuntimeEnvironment.getApplication().getCacheDir(), "beach.png", 200, 500);

        shadowOf(photo.get()).receiveResult(pickFromGallery(photo), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        photo.resume();
        Bitmap shown = shown(photo.get());
        assertEquals(200 / (float) 500, shown.getWidth() / (float) shown.getHeight(), 0.01);

        photo.get().findViewById(R.id.tv_right_actionbar).performClick();
        Intent result = shadowOf(photo.get()).getResultIntent();
        assertEquals(2, result.getIntExtra("profile_image_index", -1));
        assertArrayEquals(Files.readAllBytes(picked.toPath()),
                Files.readAllBytes(new File(result.getStringExtra("profile_full_image_path")).toPath()));
        // The crop height follows the zone this caller passed, footprint_cropping_zone_h truncated
        // to int, not the settings dimension.
        assertEquals((int) zone, size(result.getStringExtra("profile_cropped_image_path")).outHeight);
    }

    @Test
    public void cancelledPickAndBackFromPreviewReturnToCameraWhoseCloseCancels() throws Exception {
        ActivityController<TakingPhotoActivity> photo = openPhotoFromSettingsSlot(2);
        TakingPhotoActivity activity = photo.get();
        shadowOf(activity).receiveResult(pickFromGallery(photo), Activity.RESULT_CANCELED, null);
        photo.resume();
        assertTrue(activity.findViewById(R.id.sv_camera_preview).isShown());

        activity.findViewById(R.id.iv_taking_image).performClick();
        shown(activity);
        // From a shown shot, the left button only goes back to the live camera. A second press,
        // from the camera, finishes the screen with RESULT_CANCELED.
        activity.findViewById(R.id.iv_left_actionbar).performClick();
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.sv_camera_preview).isShown());
        assertTrue(activity.findViewById(R.id.iv_taking_image).isShown());
        assertFalse(activity.findViewById(R.id.ivZoom).isShown());

        activity.findViewById(R.id.iv_left_actionbar).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void cameraIsOpenedAgainWhenTheScreenComesBackOrTurns() throws Exception {
        ActivityController<TakingPhotoActivity> photo = openPhotoFromSettingsSlot(2);
        // Home, then back to the app; then the screen turns
        photo.pause().stop().restart().start().resume();
        // recreate swaps in a new activity instance, so photo.get() returns that one, and its
        // shutter must still produce a shown image.
        photo.recreate();
        photo.get().findViewById(R.id.iv_taking_image).performClick();
        shown(photo.get());
    }
}
