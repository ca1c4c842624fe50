/*
 * Unrelated static helpers grouped in one class. The image helpers share getImageDir, an "images"
 * folder in the app's external files directory, or in internal storage when that is unavailable.
 * createImageFile and getAbsoluteImageFilePath write new files there, and deleteLocalImage removes
 * them. The date helpers format in UTC with a fixed US locale.
 */
package com.peldebex.helper;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Patterns;

import com.peldebex.tripple.TrippleApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers: empty checks, connectivity, date labels and the app's local image files.
 */
public class Utils {

    private static final String FULL_DATE_FORMAT = "dd MMMM yyyy";

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(int[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Needs the ACCESS_NETWORK_STATE permission; null network info means there is no active
     * network.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String convertEpochTimestampToDate(long timeMs) {
        return formatUtcDate(timeMs, UiHelper.FLIGHT_TIME_FORMAT);
    }

    public static String convertEpochTimeToFullDate(long timeMs) {
        return formatUtcDate(timeMs, FULL_DATE_FORMAT);
    }

    /**
     * Dates are kept as UTC days, as FlightTimeView sets them; 0 or below gives "".
     */
    private static String formatUtcDate(long timeMs, String pattern) {
        if (timeMs <= 0) {
            return "";
        }
        // Locale.US keeps month names in English whatever the device language. A new formatter per
        // call avoids sharing SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(timeMs);
    }

    public static int getPassedHour(long timeMs) {
        // Whole hours since timeMs, rounded toward zero: 150 minutes ago gives 2. A time in the
        // future gives zero or a negative number.
        return (int) TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - timeMs);
    }

    public static String getTimeAgo(long timeMs) {
        return UiHelper.getUpdateTimeString(TrippleApplication.getInstance(), getPassedHour(timeMs));
    }

    public static boolean isEndDatePassed(Long endDate) {
        // A null end date counts as not passed.
        return endDate != null && endDate < System.currentTimeMillis();
    }

    public static boolean isEmailValidated(String email) {
        // A null email throws NullPointerException here rather than returning false.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String createImageFile(Bitmap bitmap) throws IOException {
        // createTempFile puts a random part between "IMG_" and ".jpg", so a new name never clashes
        // with an existing file.
        File file = File.createTempFile("IMG_", ".jpg", getImageDir());
        FileOutputStream out = new FileOutputStream(file);
        try {
            // JPEG at quality 90; the stream is closed in finally even when compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * Only the name part is used, so nothing outside the app's image directory is deleted.
     */
    public static void deleteLocalImage(String fileName) {
        // For example, "/any/dir/IMG_1.jpg" deletes IMG_1.jpg from the image directory; the result
        // of delete is ignored.
        new File(getImageDir(), new File(fileName).getName()).delete();
    }

    /**
     * The MediaStore file path when there is one, otherwise a copy of the content in the app's
     * image directory. Null if the copy fails.
     */
    public static String getAbsoluteImageFilePath(Context context, Uri uri) {
        // Only the DATA column is asked for. A provider with no such column, no rows or a null
        // value falls through to copying.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            try {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column >= 0 && cursor.moveToFirst() && cursor.getString(column) != null) {
                    return cursor.getString(column);
                }
            } finally {
                cursor.close();
            }
        }
        // Only a reported image/png type gives ".png"; any other or unknown type is saved as
        // ".jpg".
        String extension = "image/png".equals(context.getContentResolver().getType(uri)) ? ".png" : ".jpg";
        try {
            File file = File.createTempFile("IMG_", extension, getImageDir());
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            try {
                // Copies in 8 KB chunks and writes only the n bytes each read filled.
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtils.printStackTrace(e);
            return null;
        }
    }

    public static String getMimeType(String path) {
        // Only a ".png" ending, in any case, gives image/png: "a.PNG" gives image/png, while
        // "a.gif" gives image/jpeg.
        return path.toLowerCase(Locale.US).endsWith(".png") ? "image/png" : "image/jpeg";
    }

    private static File getImageDir() {
        TrippleApplication app = TrippleApplication.getInstance();
        File base = app.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, hence the fallback
        // to internal storage.
        File dir = new File(base != null ? base : app.getFilesDir(), "images");
        // The result of mkdirs is ignored; it also returns false when the folder already exists.
        dir.mkdirs();
        return dir;
    }
}
