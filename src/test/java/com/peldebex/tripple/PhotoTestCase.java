/*
 * Base for the photo tests, with a Camera shadow that lets only one holder open the camera at a
 * time and answers takePicture with a prepared JPEG. Before each test it marks external storage
 * mounted, registers camera 0 with sensor orientation 90, and resets the shadow's static state.
 * Helpers encode solid blue images, write them to files, wait while advancing the main looper's
 * clock, and walk from the main screen to the settings screen.
 */
package com.peldebex.tripple;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the photo tests: the device's camera, storage and TLS, images made by the test, the S3 stand-in's
 * objects, and the way from the start to the settings screen.
 */
@Config(shadows = PhotoTestCase.DeviceCamera.class)
public abstract class PhotoTestCase extends AppTestCase {

    /** Camera 0 of the device: one holder at a time, as on a device; its shutter hands over the JPEG set here. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * Bytes handed to every JPEG callback; set in setUpDevice before each test and replaceable
         * by a test.
         */
        static byte[] sJpeg;
        /**
         * True between open and release. It is static and so spans every Camera instance, which is
         * why it must be cleared before each test.
         */
        static boolean sHeld;

        @Implementation
        protected static Camera open() {
            // A second open while the camera is held throws, so code that does not release the
            // camera fails the next open.
            if (sHeld) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            sHeld = true;
            return ShadowCamera.open();
        }

        @Implementation
        protected void release() {
            super.release();
            sHeld = false;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            // Only the JPEG callback runs, synchronously and with a null Camera; the shutter and
            // raw callbacks are never called.
            jpeg.onPictureTaken(sJpeg, null);
        }
    }

    /**
     * Storage mounted and a back camera with its sensor at 90°.
     */
    @Before
    public void setUpDevice() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        DeviceCamera.sJpeg = image(400, 300, Bitmap.CompressFormat.JPEG);
        // Cleared so that a camera left open by an earlier test does not make this test's first
        // open throw.
        DeviceCamera.sHeld = false;
    }

    /** As Screens.waitFor, the main looper's clock going on with the real one (Volley posts image replies late). */
    static boolean waitWithClock(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            // Each round moves the looper's clock 50 ms, checks the condition, then sleeps 50 ms
            // of real time so other threads can post. The check runs at least once even when
            // millis is zero.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    static byte[] image(int width, int height, Bitmap.CompressFormat format) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The quality of 90 applies to JPEG; PNG is lossless and ignores it.
        bitmap.compress(format, 90, out);
        return out.toByteArray();
    }

    /** An image file, as the gallery or the photo screen leaves one. */
    static File imageFile(File dir, String name, int width, int height) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The format follows the file name: a name ending in .png gives PNG bytes, and any
            // other name gives JPEG.
            out.write(image(width, height, name.endsWith(".png") ? Bitmap.CompressFormat.PNG
                    : Bitmap.CompressFormat.JPEG));
        }
        return file;
    }

    /** Alice's Profile tab, then its settings icon. */
    protected ActivityController<SettingsActivity> openSettings(MainActivity main) {
        main.findViewById(R.id.btn_tab_profile).performClick();
        // Lets the work posted by the tab switch run before the settings icon is looked up.
        idle(0);
        main.findViewById(R.id.iv_profile_settings).performClick();
        // SettingsActivity is built from the intent the click started, and the controller is
        // returned set up so callers can drive the rest of its lifecycle.
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }
}
