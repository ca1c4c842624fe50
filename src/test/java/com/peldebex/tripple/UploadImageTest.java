/*
 * Checks image uploads to the S3 address and the loading of those images back. Two tests go
 * through Bob's group chat settings: a RESULT_OK from the photo screen carries the image paths.
 * The test then waits for the toast, compares the stored bytes with the local files, checks that
 * those files were deleted and waits for the avatar's bitmap. One test runs UploadImageAsyncTask
 * directly, and the last drops the Volley singleton by reflection so that a second load can only
 * come from the disk cache. Loaded bitmaps are told apart from square placeholders by their 3:1
 * width to height ratio.
 */
package com.peldebex.tripple;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.peldebex.asynctask.UploadImageAsyncTask;
import com.peldebex.fragment.ChatSettingsFragment;
import com.peldebex.helper.UiHelper;
import com.peldebex.view.RoundedNetworkImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4 job 6: upload an image to the S3 stand-in and load it back (Volley ImageLoader, Picasso). */
public class UploadImageTest extends PhotoTestCase {

    /**
     * Bob's login token, used to start MainActivity as him.
     */
    private static final String BOB = "fbtoken-bob-83d1e4";
    private static final String S3 = "https://travel-app-images.s3.amazonaws.com/trip-images/";

    /**
     * imageFile writes the local images here; the upload tests expect those files to be deleted
     * after upload.
     */
    private final File mImages = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "images");

    /** Bob's group chat "Bangkok": its settings, as the chat's settings icon opens them. */
    private Activity openGroupChatSettings() throws Exception {
        MainActivity main = startMain(BOB).get();
        // Waits until the main activity's channel list has loaded before opening the settings of
        // channel ch2.
        assertTrue(Screens.waitFor(() -> main.getChannelList() != null, 10000));
        HashMap<String, String> params = new HashMap<>();
        params.put("channelId", "ch2");
        UiHelper.startFragmentActivityRightIn(main, ChatSettingsFragment.class, 1, null, params);
        // The helper's start is only recorded by Robolectric. The recorded intent is built into a
        // SubFragmentActivity, and setup() runs it up to resumed so the settings fragment is live.
        return Robolectric.buildActivity(SubFragmentActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
    }

    /** Taps "change avatar" and returns the photo screen's answer. */
    private static void changeAvatar(Activity settings, String fullPath, String croppedPath) {
        settings.findViewById(R.id.tv_chat_change_avatar).performClick();
        ShadowActivity.IntentForResult photo = shadowOf(settings).getNextStartedActivityForResult();
        // The photo screen is never shown; the test checks that it was requested and answers it
        // directly with RESULT_OK and both paths.
        assertEquals(TakingPhotoActivity.class.getName(), photo.intent.getComponent().getClassName());
        shadowOf(settings).receiveResult(photo.intent, Activity.RESULT_OK, new Intent()
                .putExtra("profile_full_image_path", fullPath).putExtra("profile_cropped_image_path", croppedPath));
    }

    /** Waits for a bitmap of the given width:height ratio (the placeholders are square). */
    private static Bitmap waitForBitmap(ImageView view, float ratio) throws InterruptedException {
        assertTrue(waitWithClock(() -> {
            Drawable d = view.getDrawable();
            // The tolerance is 0.05 around the ratio. A 300×100 bitmap gives 3.0 and passes for
            // ratio 3, while a square placeholder gives 1.0 and keeps the wait going.
            return d instanceof BitmapDrawable && Math.abs(((BitmapDrawable) d).getBitmap().getWidth()
                    / (float) ((BitmapDrawable) d).getBitmap().getHeight() - ratio) < 0.05;
        }, 10000));
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void chatAvatarIsUploadedThenLoadsBackFromTheStandIn() throws Exception {
        Activity settings = openGroupChatSettings();
        // The cropped image is 300×100, so a 3:1 bitmap can only come from it, never from the 4:3
        // full image or a placeholder.
        File full = imageFile(mImages, "IMG_full.jpg", 400, 300);
        File cropped = imageFile(mImages, "IMG_crop.jpg", 300, 100);
        byte[] fullBytes = Files.readAllBytes(full.toPath());
        byte[] croppedBytes = Files.readAllBytes(cropped.toPath());

        changeAvatar(settings, full.getPath(), cropped.getPath());
        assertTrue(Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals(settings.getString(R.string.uploaded), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(fullBytes, http("GET", S3 + "IMG_full.jpg", null));
        // The cropped file is stored under the full image's name with "_cropped" added, not under
        // its own name IMG_crop.jpg.
        assertArrayEquals(croppedBytes, http("GET", S3 + "IMG_full_cropped.jpg", null));
        // the uploaded files leave the device
        assertFalse(full.exists());
        assertFalse(cropped.exists());

        RoundedNetworkImageView avatar = settings.findViewById(R.id.riv_chat_avatar);
        assertEquals(S3 + "IMG_full_cropped.jpg", avatar.getImageURL());
        waitForBitmap(avatar, 3f);

        ImageView location = new ImageView(settings);
        // The same URL is loaded through the location-image helper into a new view, which should
        // also end up showing the 3:1 bitmap.
        UiHelper.loadLocationImage(location, avatar.getImageURL());
        waitForBitmap(location, 3f);
    }

    @Test
    public void failedUploadIsToldAndTheAvatarStays() throws Exception {
        Activity settings = openGroupChatSettings();
        // The full path points at a file that was never written and the cropped path is empty, so
        // the upload has nothing to send.
        changeAvatar(settings, new File(mImages, "IMG_gone.jpg").getPath(), "");
        assertTrue(Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals(settings.getString(R.string.upload_failure_title), ShadowToast.getTextOfLatestToast());
        // The avatar keeps no URL, as it had none before the attempt.
        assertNull(((RoundedNetworkImageView) settings.findViewById(R.id.riv_chat_avatar)).getImageURL());
    }

    @Test
    public void withoutCroppedImageTheFullImageIsUploadedAndItsUrlReturned() throws Exception {
        File snapshot = imageFile(mImages, "IMG_map.png", 200, 100);
        byte[] bytes = Files.readAllBytes(snapshot.toPath());
        Object[] result = new Object[3];
        // The listener stores the URL, index and bitmap. The wait is on the index, a boxed Integer
        // that is non-null once the listener has run.
        UploadImageAsyncTask.OnPostUploadImageExecute<String> listener = (url, e, index, bitmap) -> {
            result[0] = url;
            result[1] = index;
            result[2] = bitmap;
        };
        // The 4 passed in should come back as the listener's index. The empty cropped path leaves
        // the full file as the only upload, named after itself.
        new UploadImageAsyncTask(listener, true, 4).execute(snapshot.getPath(), "");
        assertTrue(Screens.waitFor(() -> result[1] != null, 10000));
        assertEquals(S3 + "IMG_map.png", result[0]);
        assertEquals(4, result[1]);
        assertNull(result[2]);
        assertArrayEquals(bytes, http("GET", S3 + "IMG_map.png", null));
        assertFalse(snapshot.exists());
    }

    @Test
    public void loadedImageComesFromTheDiskCacheOnceTheStandInLostIt() throws Exception {
        String url = S3 + "IMG_cached.jpg";
        // The image is put straight at the URL, bypassing the app's upload; load then runs twice,
        // once for the width and once for the height.
        http("PUT", url, image(300, 100, Bitmap.CompressFormat.JPEG));
        assertEquals(3f, load(url).getWidth() / (float) load(url).getHeight(), 0.05);

        // After the reset the URL answers nothing, so any later bitmap cannot come from the
        // network.
        Screens.resetStubs();
        assertNull(http("GET", url, null));
        // a new process: the Volley queue and the memory cache are gone, the cache directory stays
        Field volley = MyVolleySingleton.class.getDeclaredField("mInstance");
        volley.setAccessible(true);
        ((MyVolleySingleton) volley.get(null)).getRequestQueue().stop();
        // Stopping the old queue and clearing the static mInstance means the next getInstance call
        // cannot hand back the old queue or its memory cache.
        volley.set(null, null);
        Bitmap cached = load(url);
        assertEquals(3f, cached.getWidth() / (float) cached.getHeight(), 0.05);
    }

    private static Bitmap load(String url) throws InterruptedException {
        Bitmap[] loaded = new Bitmap[1];
        // Volley's ImageLoader may first call onResponse with isImmediate true and a null bitmap
        // when nothing is in memory, so the wait is for a non-null bitmap. Errors are ignored and
        // show up only as the wait timing out.
        MyVolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getImageLoader().get(url,
                new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        loaded[0] = response.getBitmap();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        assertTrue(waitWithClock(() -> loaded[0] != null, 10000));
        return loaded[0];
    }
}
