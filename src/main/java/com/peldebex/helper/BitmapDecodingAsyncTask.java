/*
 * The decoding runs on a background thread, and the listener receives the bitmap and a file path
 * on the UI thread. The file is first read for its bounds only, to choose a sample size, and then
 * decoded at that size. When the rotation is positive, a second full-size decode is rotated and
 * saved, so the path handed back points to an upright copy.
 */
package com.peldebex.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Decodes an image file scaled down to about the requested size, rotated by the given degrees
 * (-1 or 0 = none). A rotated image is also written in full to a new file, whose path is reported.
 */
public class BitmapDecodingAsyncTask extends AsyncTask<Void, Void, Bitmap> {

    public interface BitmapDecodingListener {
        void onImageDecoded(Bitmap bitmap, String imagePath);
    }

    private final BitmapDecodingListener mListener;
    /**
     * Not final: it is replaced by the rotated file's path when one is written, and it is the path
     * reported in onPostExecute.
     */
    private String mImagePath;
    private final int mReqHeight;
    private final int mReqWidth;
    private final int mRotation;

    public BitmapDecodingAsyncTask(BitmapDecodingListener listener, String imagePath, int reqHeight, int reqWidth, int rotation) {
        mListener = listener;
        mImagePath = imagePath;
        mReqHeight = reqHeight;
        mReqWidth = reqWidth;
        mRotation = rotation;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mImagePath, options);
        // Largest power of two that keeps both sides at or above the requested size.
        options.inSampleSize = 1;
        // Example with a 4000x3000 image and a 1000x1000 request: at size 1, 2000 and 1500 both
        // fit, so the size becomes 2. At size 2, 3000/4 is 750, which is below 1000, so it stays
        // 2. Math.max stops a request of 0 or less from letting the loop run without end.
        while (options.outHeight / (options.inSampleSize * 2) >= Math.max(mReqHeight, 1)
                && options.outWidth / (options.inSampleSize * 2) >= Math.max(mReqWidth, 1)) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(mImagePath, options);
        // A failed decode, or a rotation of 0 or -1, skips rotating and keeps the original path.
        if (bitmap == null || mRotation <= 0) {
            return bitmap;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(mRotation);
        BitmapFactory.Options fullOptions = new BitmapFactory.Options();
        // RGB_565 uses half the memory per pixel of ARGB_8888 for the full-size copy and drops
        // alpha.
        fullOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap full = BitmapFactory.decodeFile(mImagePath, fullOptions);
        Bitmap rotatedFull = Bitmap.createBitmap(full, 0, 0, full.getWidth(), full.getHeight(), matrix, true);
        full.recycle();
        try {
            // If writing fails, the original path is still reported together with the rotated
            // bitmap.
            mImagePath = Utils.createImageFile(rotatedFull);
        } catch (IOException e) {
            LogUtils.printStackTrace(e);
        }
        rotatedFull.recycle();
        // What is returned is the sampled bitmap rotated the same way, not the full-size copy that
        // was saved.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        mListener.onImageDecoded(bitmap, mImagePath);
    }
}
