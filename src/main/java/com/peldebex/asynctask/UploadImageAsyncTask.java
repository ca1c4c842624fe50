/*
 * Uploads a local image, and optionally a cropped copy, to an S3 bucket in the background, then
 * reports the object URL to a weakly held callback on the main thread. doInBackground takes the
 * full image path and the cropped path as its two parameters and stores any failure in a field.
 * onPostExecute then passes the URL, that failure, the caller's index and any decoded cropped
 * bitmap back together.
 */
package com.peldebex.asynctask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.peldebex.helper.ConstantHelper;
import com.peldebex.helper.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

public class UploadImageAsyncTask extends AsyncTask<String, Void, String> {

    private AmazonS3Client s3Client = new AmazonS3Client(
            new BasicAWSCredentials("YOUR_AWS_ACCESS_KEY_ID", "YOUR_AWS_SECRET_ACCESS_KEY"));
    private Exception exception;

    private WeakReference<OnPostUploadImageExecute<String>> onPostExecute;
    private boolean isDeleteImageAfterUpload;
    private int index; //index of the image, passed back with the result
    private Bitmap croppedBitmap;

    public UploadImageAsyncTask(OnPostUploadImageExecute<String> onPostExecute, boolean isDeleteImageAfterUpload, int index){
        this.onPostExecute = new WeakReference<OnPostUploadImageExecute<String>>(onPostExecute);
        this.isDeleteImageAfterUpload = isDeleteImageAfterUpload;
        this.index = index;
    }

    /**
     * params[0] is the full image path and params[1] the cropped path, empty or null for none;
     * both entries must be present whenever the first one is non-empty.
     */
    protected String doInBackground(String... params) {

        if (TextUtils.isEmpty(params[0]))
            return null;

        boolean isNeedCroppedImage = false;
        if (!TextUtils.isEmpty(params[1])){
            isNeedCroppedImage = true;
        }


        File fullImageFile = new File(params[0]);

        File croppedImageFile = null;
        if (isNeedCroppedImage)
            croppedImageFile = new File(params[1]);

        // The cropped key is derived from the full image's name, not from the cropped file's own
        // name.
        String filename = fullImageFile.getName();
        // The file name must contain a dot. For example, "photo.jpg" gives "photo_cropped.jpg".
        String croppedFileName = filename.substring(0, filename.lastIndexOf(".")) +
                                 "_cropped" +
                                 filename.substring(filename.lastIndexOf("."), filename.length());

        ObjectMetadata metadata = new ObjectMetadata();
        // One metadata object serves both uploads: the content type comes from the full image
        // path, and the length is reset before each put.
        metadata.setContentType(Utils.getMimeType(params[0]));
        try {
            metadata.setContentLength(fullImageFile.length());
            PutObjectRequest fullImageRequest = new PutObjectRequest(
                    ConstantHelper.AMAZON_BUCKET_NAME,
                    "trip-images/" + filename,
                    new FileInputStream(fullImageFile),
                    metadata);
            s3Client.putObject(fullImageRequest);

            URL url;
            if (isNeedCroppedImage){
                metadata.setContentLength(croppedImageFile.length());
                PutObjectRequest croppedImageRequest = new PutObjectRequest(
                        ConstantHelper.AMAZON_BUCKET_NAME,
                        "trip-images/" + croppedFileName,
                        new FileInputStream(croppedImageFile),
                        metadata);
                s3Client.putObject(croppedImageRequest);
                // When a cropped image exists, its URL is returned instead of the full image's
                // URL.
                url = s3Client.getUrl(ConstantHelper.AMAZON_BUCKET_NAME, "trip-images/" + croppedFileName);
                // The bitmap is decoded from the local file before the deletion below can remove
                // it.
                croppedBitmap = BitmapFactory.decodeFile(croppedImageFile.getAbsolutePath());
            }else{
                url = s3Client.getUrl(ConstantHelper.AMAZON_BUCKET_NAME, "trip-images/" + filename);
            }

            if (isDeleteImageAfterUpload) {
                // Local copies are removed by file name only after the uploads and the URL lookup
                // have succeeded.
                Utils.deleteLocalImage(filename);
                if (isNeedCroppedImage)
                    Utils.deleteLocalImage(croppedImageFile.getName());
            }
            return url.toString();

        } catch (Exception e) {
            // Any failure, such as a missing file or an upload error, leaves a null result and
            // keeps the exception for the callback.
            this.exception = e;
            return null;
        }
    }

    protected void onPostExecute(String result) {
        if (onPostExecute.get() != null){
            onPostExecute.get().onPostUploadImageExecute(result, this.exception, index, croppedBitmap);
        }
    }

    public interface OnPostUploadImageExecute<T>{
        void onPostUploadImageExecute(T result, Exception exception, int index, Bitmap croppedBitmap);
    }
}
