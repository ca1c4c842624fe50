/*
 * Runs a screen where the user photographs or picks an image and keeps only a horizontal band of
 * it. The band sits in the middle of the screen between two shaded layers. Capture mode shows the
 * live camera preview; a camera shot or a gallery pick switches to display mode, where the image
 * is decoded into the zoomable view by BitmapDecodingAsyncTask and can be moved under the band.
 * Choosing "use" crops the band out of the rendered window, saves it, and returns the cropped
 * path, the full image path and the image index to the caller. mCamera, mIsCapturing, mCameraData
 * and mFullImagePath are shared across the lifecycle, click, surface and camera callbacks.
 */
package com.peldebex.tripple;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.peldebex.helper.BitmapDecodingAsyncTask;
import com.peldebex.helper.LogUtils;
import com.peldebex.helper.UiUtils;
import com.peldebex.helper.Utils;
import com.peldebex.view.ZoomableImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * This activity lets the user take or pick an image and crop it
 */
public class TakingPhotoActivity extends BaseActivity implements
		Camera.PictureCallback, SurfaceHolder.Callback,
		BitmapDecodingAsyncTask.BitmapDecodingListener {
	/**
	 * The only type that getOutputMediaFile turns into a file; any other value makes it return
	 * null.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	/**
	 * Intent float extra giving the band height in pixels; a missing extra or -1 falls back to a
	 * dimension resource.
	 */
	public static final String CROPPING_ZONE_HEIGHT = "cropping_zone_h";

	private static final String KEY_IS_CAPTURING = "is_capturing";
	/**
	 * Matched in onActivityResult to recognise the gallery pick.
	 */
	private static final int OPEN_GALLERY_REQUEST_CODE = 1003;

	private SurfaceView mCameraPreview;
	private ZoomableImageView mPreviewImage;
	private ImageView mTakingImage, mGallery;
	private Camera mCamera;
	// holds byte data of the image captured from camera
	private byte[] mCameraData;
	// hold view that holds the cropped image
	private View vMidLayer;

	/**
	 * Sensor orientation of camera 0, in degrees, passed to the decoding task for camera shots;
	 * gallery images pass -1 instead.
	 */
	private int mImageOrientation;
	/**
	 * First set to the JPEG written in onPictureTaken, then replaced by the path the decoder
	 * reports, and returned as profile_full_image_path.
	 */
	private String mFullImagePath;
	private String mCroppedImagePath;
	/**
	 * Read from the launching intent (default -1) and echoed back unchanged in the result.
	 */
	private int mImageIndex;
	/**
	 * Set true in onCreate and otherwise restored from saved state; it gates parameter setup and
	 * startPreview in startCameraPreview and surfaceChanged.
	 */
	private boolean mIsCapturing;
	private ProgressDialog mProgressDialog;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taking_photo);
		initCustomActionBar()
				.setTitle(R.string.camera)
				.setBackgroundAndTitleColor(
						getResources().getColor(android.R.color.black),
						getResources().getColor(android.R.color.white))
				.setImageActionLeft(R.drawable.ico_nav_close_white_selector,
						this);

		// Must be set before initView, because initView ends in startCameraPreview, which
		// configures and starts the preview only while this flag is true.
		mIsCapturing = true;

		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(0, info);
		mImageOrientation = info.orientation;

		initView();

		// Read after initView, so it is not needed for the camera setup above.
		mImageIndex = getIntent().getIntExtra("profile_image_index", -1);
	}

	/**
	 * Initialize the layout
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		mCameraPreview = (SurfaceView) findViewById(R.id.sv_camera_preview);
		SurfaceHolder holder = mCameraPreview.getHolder();
		holder.addCallback(this);
		// Older Android versions need push buffers for a camera preview surface; later versions
		// ignore this setting.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		mPreviewImage = (ZoomableImageView) findViewById(R.id.ivZoom);

		float cropping_zone_height;
		// -1 is the "absent" sentinel. An extra of 300.7 gives a band 300 px high after the int
		// cast below.
		if (getIntent().getFloatExtra(CROPPING_ZONE_HEIGHT, -1) != -1) {
			cropping_zone_height = getIntent().getFloatExtra(
					CROPPING_ZONE_HEIGHT, -1);
		} else {
			// this is the default height of the middle square
			cropping_zone_height = getResources().getDimension(
					R.dimen.settings_cropping_zone_h);
		}

		RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.layout_preview);
		// The band view has no background, so the image shows through it. Its fixed id lets the
		// shadow layers be placed ABOVE and BELOW it, and getCroppedImage reads its position and
		// size.
		vMidLayer = new View(this);
		vMidLayer.setId(R.id.zoomable_view_id);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) cropping_zone_height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		vMidLayer.setLayoutParams(params);
		parentLayout.addView(vMidLayer);

		// create top shadow layer
		final View vTopLayer = new View(this);
		RelativeLayout.LayoutParams paramsTop = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// MATCH_PARENT height combined with ABOVE makes this layer fill from the parent's top down
		// to the band's top edge.
		paramsTop.addRule(RelativeLayout.ABOVE, R.id.zoomable_view_id);
		vTopLayer.setLayoutParams(paramsTop);
		vTopLayer.setBackgroundColor(getResources().getColor(R.color.preview_shadow));
		parentLayout.addView(vTopLayer);

		// get the top layer height
		ViewTreeObserver vto = vTopLayer.getViewTreeObserver();
		@SuppressLint("NewApi")
		ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// Runs after every layout pass, because the listener is never removed. It hands
				// the current height of the shaded area above the band to mPreviewImage.
				int topLayerHeight = vTopLayer.getHeight();
				mPreviewImage.setPaddingVertical(topLayerHeight);
			}
		};
		vto.addOnGlobalLayoutListener(listener);

		// create bottom shadow layer
		View vBottomLayer = new View(this);
		RelativeLayout.LayoutParams paramsBottom = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Mirrors the top layer: it fills from the band's bottom edge down to the parent's bottom.
		paramsBottom.addRule(RelativeLayout.BELOW, R.id.zoomable_view_id);
		vBottomLayer.setLayoutParams(paramsBottom);
		vBottomLayer.setBackgroundColor(getResources().getColor(R.color.preview_shadow));
		parentLayout.addView(vBottomLayer);

		mTakingImage = (ImageView) findViewById(R.id.iv_taking_image);
		mGallery = (ImageView) findViewById(R.id.iv_image_gallery);

		mTakingImage.setOnClickListener(this);
		mGallery.setOnClickListener(this);

		// Runs after the holder callback is registered, so surfaceChanged can reattach the preview
		// once the surface exists.
		startCameraPreview();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed and nothing is done with it.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void saveSettings() {
		LogUtils.i("save settings");
	}

	private Camera getCameraInstance() {
		Camera c = null;
		try {
			// Opens the first back-facing camera. Any exception leaves c null; startCameraPreview
			// then throws on its next call, and its catch turns that into a toast.
			c = Camera.open(); // attempt to get a Camera instance
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
		}
		return c; // returns null if camera is unavailable
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause released the camera: open it again while the camera UI shows.
		if (mCamera == null && mCameraPreview.getVisibility() == View.VISIBLE) {
			startCameraPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Releases the camera while paused and nulls the field, which is what lets onResume reopen
		// it.
		releaseCamera();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_IS_CAPTURING, mIsCapturing);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// When the key is missing, the default is "capturing" only if no photo bytes are held. The
		// UI mode itself is chosen from mCameraData: bytes present means display mode, otherwise
		// capture mode.
		mIsCapturing = savedInstanceState.getBoolean(KEY_IS_CAPTURING,
				mCameraData == null);
		if (mCameraData != null) {
			setupImageDisplaying();
		} else {
			setupImageCapturing();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Applies the exit animation after finishing.
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.iv_taking_image:
			// Only the JPEG callback is given (no shutter or raw callback), so the result arrives
			// in onPictureTaken. mCamera must be non-null here.
			mCamera.takePicture(null, null, this);
			break;
		case R.id.iv_image_gallery:
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// The picked image comes back through onActivityResult under this request code.
			startActivityForResult(intent, OPEN_GALLERY_REQUEST_CODE);
			break;
		case R.id.iv_left_actionbar:
			// cancel action
			if (mCameraPreview.getVisibility() == View.INVISIBLE) {
				// restore the camera ui
				setupImageCapturing();
			} else {
				finish();
			}
			break;
		case R.id.tv_right_actionbar:
			// get the cropped zone and return
			getCroppedImage();
			break;
		default:
			break;
		}
	}

	/** Opens the camera and starts the preview */
	private void startCameraPreview() {
		try {
			// A camera already held (opened in onCreate before a restored state asks for the
			// capture UI again) is kept, since a second open fails.
			if (mCamera == null) {
				mCamera = getCameraInstance();
			}
			mCamera.setPreviewDisplay(mCameraPreview.getHolder());

			if (mIsCapturing) {
				// config the camera parameters
				Camera.Parameters params = mCamera.getParameters();
				// Prefers continuous-picture focus when it is supported, and otherwise uses
				// autofocus.
				if (params.getSupportedFocusModes().contains(
						Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				} else {
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				}

				Camera.Size maxSize = getBestSupportedPictureSizes(params);
				params.setPictureSize(maxSize.width, maxSize.height);
				mCamera.setParameters(params);
				// Rotates only the on-screen preview to portrait. The saved JPEG is unaffected;
				// the sensor orientation goes to the decoding task instead.
				mCamera.setDisplayOrientation(90);
				mCamera.startPreview();
			}
		} catch (Exception e) {
			// Any failure, including a null camera, ends here as a toast that shows the exception
			// text.
			UiUtils.makeShortToast(this, "Unable to open camera." + e.toString());
		}
	}

	/**
	 * Gets supported largest image width
	 * 
	 * @param params
	 * @return Camera.Size largest width image size
	 */
	private Camera.Size getBestSupportedPictureSizes(Camera.Parameters params) {
		// Linear scan that keeps the first size with a strictly greater width and ignores height.
		// For 1280x720, 1920x1080 and 1920x1440 it returns 1920x1080. The list must be non-empty.
		List<Camera.Size> sizes = params.getSupportedPictureSizes();
		Camera.Size size = sizes.get(0);
		for (int i = 0; i < sizes.size(); i++) {
			if (sizes.get(i).width > size.width) {
				size = sizes.get(i);
			}

		}
		return size;
	}

	/** release the camera view */
	private void releaseCamera() {
		if (mCamera != null) {
			// Nulling the field after release prevents a second release and tells onResume and
			// startCameraPreview to reopen the camera.
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Handle the return cropping zone image
	 */
	private void getCroppedImage() {
		// get the coordinates of the middle layer
		int[] location = new int[2];
		// Crops the whole rendered window rather than the image itself. x is 0, y is the band's
		// on-screen top, and the size is the band's. A band at y=600 that is 400 high yields rows
		// 600 to 999 of the drawing cache.
		vMidLayer.getLocationOnScreen(location);
		int x = 0; // the cropped image has the same width as the taken image
		int y = location[1];

		View rootView = vMidLayer.getRootView();
		rootView.setDrawingCacheEnabled(true);
		Bitmap bmp = Bitmap.createBitmap(rootView.getDrawingCache(), x, y,
				vMidLayer.getWidth(), vMidLayer.getHeight());

		// disable drawing cache
		rootView.setDrawingCacheEnabled(false);

		try {
			// On an IOException the path stays null, so the caller receives RESULT_CANCELED.
			mCroppedImagePath = Utils.createImageFile(bmp);
		} catch (IOException e) {
			LogUtils.printStackTrace(e);
		}

		if (!TextUtils.isEmpty(mCroppedImagePath)) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("profile_image_index", mImageIndex);
			returnIntent.putExtra("profile_cropped_image_path",
					mCroppedImagePath);
			returnIntent.putExtra("profile_full_image_path", mFullImagePath);
			setResult(RESULT_OK, returnIntent);
		} else {
			setResult(RESULT_CANCELED);
		}

		finish();
	}

	/**
	 * Setups the UI for image display
	 */
	@SuppressWarnings("deprecation")
	private void setupImageDisplaying() {
		// The camera is freed while a still image is shown; setupImageCapturing reopens it.
		releaseCamera();
		mCameraPreview.setVisibility(View.INVISIBLE);
		mPreviewImage.setVisibility(View.VISIBLE);
		mTakingImage.setVisibility(View.INVISIBLE);
		mGallery.setVisibility(View.INVISIBLE);
		// Display mode shows a back arrow on the left (handled in onClick as a return to capture)
		// and a "use" text on the right that triggers getCroppedImage.
		initCustomActionBar()
				.setTitle(R.string.preview)
				.setBackgroundAndTitleColor(
						getResources().getColor(android.R.color.black),
						getResources().getColor(android.R.color.white))
				.setImageActionLeft(
						R.drawable.ico_arrow_left_white_selector, this)
				.setTextActionRight(
						getResources().getColorStateList(
								R.color.screen_title_text_color_selector),
						R.string.use, this);
	}

	/**
	 * Setups the UI for image capturing
	 */
	@SuppressWarnings("deprecation")
	private void setupImageCapturing() {
		initCustomActionBar()
				.setTitle(R.string.camera)
				.setBackgroundAndTitleColor(
						getResources().getColor(android.R.color.black),
						getResources().getColor(android.R.color.white))
				.setImageActionLeft(R.drawable.ico_nav_close_white_selector,
						this);
		mPreviewImage.setVisibility(View.INVISIBLE);
		mCameraPreview.setVisibility(View.VISIBLE);
		mTakingImage.setVisibility(View.VISIBLE);
		mGallery.setVisibility(View.VISIBLE);
		// Reopens the camera that setupImageDisplaying released.
		startCameraPreview();
	}

	/** Create a File for saving an image */
	private static File getOutputMediaFile(int type) {
		File resultFile = null;
		// Returns null when external storage is not mounted, when the directory cannot be created,
		// or when the type is not MEDIA_TYPE_IMAGE. Otherwise it returns
		// Pictures/MyCameraApp/IMG_<timestamp>.jpg.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			File mediaStorageDir = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					"MyCameraApp");

			// Create the storage directory if it does not exist
			if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
				Log.d("MyCameraApp", "failed to create directory");
			} else {
				// Create a media file name
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmss")
						.format(new Date());
				if (type == MEDIA_TYPE_IMAGE) {
					resultFile = new File(mediaStorageDir.getPath()
							+ File.separator + "IMG_" + timeStamp + ".jpg");
				}
			}
		}

		return resultFile;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// There is nothing to attach when the camera is not held, for example after
		// setupImageDisplaying.
		if (mCamera == null) {
			return;
		}

		try {
			// Reattaches the new surface and restarts the preview only in capture mode.
			mCamera.setPreviewDisplay(holder);
			if (mIsCapturing) {
				mCamera.startPreview();
			}
		} catch (IOException e) {
			UiUtils.makeShortToast(this, "Unable to start camera preview.");
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// Keeps the raw JPEG bytes, which onRestoreInstanceState uses to choose the UI mode. The
		// camera can be released next because the data has already been delivered.
		mCameraData = data;
		setupImageDisplaying();

		File pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
		// Without a file nothing is decoded, even though the UI has already switched to display
		// mode.
		if (pictureFile == null) {
			Log.d("Picture Callback",
					"Error creating media file, check storage permissions");
			return;
		}

		try {
			FileOutputStream fos = new FileOutputStream(pictureFile);
			// The inner finally closes the stream even if write fails; that exception then reaches
			// the outer catches, and no decoding starts.
			try {
				fos.write(data);
				fos.flush();
			} finally {
				fos.close();
			}

			// The dialog stays up until onImageDecoded dismisses it.
			showProgressDialog();
			// save the full image path to decode and resize the image later
			mFullImagePath = pictureFile.getAbsolutePath();
			// Passes the preview height, then its width, then the sensor orientation.
			BitmapDecodingAsyncTask task = new BitmapDecodingAsyncTask(this,
					mFullImagePath, mPreviewImage.getHeight(), mPreviewImage.getWidth(), mImageOrientation);
			task.execute();
		} catch (FileNotFoundException e) {
			Log.d("Picture Callback", "File not found: " + e.getMessage());
		} catch (IOException e) {
			Log.d("Picture Callback", "Error accessing file: " + e.getMessage());
		}
	}

	@Override
	public void onImageDecoded(Bitmap bitmap, String imagePath) {
		// Called by the decoding task. The path it reports replaces mFullImagePath, so the result
		// carries the decoder's path.
		dismissProgressDialog();
		mPreviewImage.setImageBitmap(bitmap);
		mFullImagePath = imagePath;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == OPEN_GALLERY_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// A non-null result switches to display mode, resolves the content Uri to a
					// file path through Utils, and decodes it with orientation -1.
					setupImageDisplaying();
					Uri selectedImage = data.getData();
					mCameraPreview.setVisibility(View.INVISIBLE);

					String filePath = Utils.getAbsoluteImageFilePath(this,
							selectedImage);

					showProgressDialog();
					// decode the bitmap
					BitmapDecodingAsyncTask task = new BitmapDecodingAsyncTask(
							this, filePath, mPreviewImage.getHeight(), mPreviewImage.getWidth(), -1);
					task.execute();
				}
			} else if (resultCode == RESULT_CANCELED) {
				// get back from the preview
				setupImageCapturing();
			}
		}
	}

	/**
	 * Show progress dialog to notify user of the loading
	 */
	private void showProgressDialog() {
		// Creates a new dialog on each call. dismissProgressDialog relies on this having run
		// first, since it reads mProgressDialog without a null check.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.show();
	}

	/**
	 * Dismiss the progress dialog
	 */
	private void dismissProgressDialog() {
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
