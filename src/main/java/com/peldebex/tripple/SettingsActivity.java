/*
 * Fills up to three photo slots from the URLs passed in the intent, and sets the notification
 * switches from the stored profile. Tapping a slot whose canAddImageNow is true opens the
 * photo-taking screen with that slot's index. The result is uploaded and the returned URL is
 * attached to the slot. Save gathers the attached slot URLs, keeps any extra passed URLs and sends
 * them with the switch states in one profile update. On success the reply becomes the app's
 * profile and the screen closes; on failure handleWsError reports the error.
 */
package com.peldebex.tripple;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Switch;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.peldebex.asynctask.UploadImageAsyncTask;
import com.peldebex.helper.UiHelper;
import com.peldebex.model.Notifications;
import com.peldebex.model.UserProfile;
import com.peldebex.request.UpdateUserProfileRequest;
import com.peldebex.view.SettingProfilePhotoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user's own settings: profile photos and notification switches, saved together to the
 * profile.
 */
public class SettingsActivity extends BaseActivity implements UploadImageAsyncTask.OnPostUploadImageExecute<String>,
        Response.Listener<UserProfile>, Response.ErrorListener {

    private String[] mImageUrls;
    private List<SettingProfilePhotoView> mPhotoViews;
    private Switch mSwAsk;
    private Switch mSwTrips;
    private Switch mSwFriends;
    private Switch mSwChat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The activity handles both the left arrow and the Save text, and onClick tells them apart
        // by view id.
        initCustomActionBar().setTitle(R.string.settings_title)
                .setImageActionLeft(R.drawable.ico_arrow_left_black_selector, this)
                .setTextActionRight(null, R.string.save, this);

        // May be null, shorter than the three slots or longer than them; the loop below and save
        // handle each case.
        mImageUrls = getIntent().getStringArrayExtra("profile_image_urls");
        mPhotoViews = Arrays.asList((SettingProfilePhotoView) findViewById(R.id.spv_settings_photo_1),
                (SettingProfilePhotoView) findViewById(R.id.spv_settings_photo_2),
                (SettingProfilePhotoView) findViewById(R.id.spv_settings_photo_3));
        for (int i = 0; i < mPhotoViews.size(); i++) {
            mPhotoViews.get(i).setOnClickListener(this);
            // An empty or missing URL leaves the slot blank.
            if (mImageUrls != null && i < mImageUrls.length && !TextUtils.isEmpty(mImageUrls[i])) {
                loadPhoto(mPhotoViews.get(i), mImageUrls[i]);
            }
        }

        Notifications notifications = TrippleApplication.getUserProfile().getNotifications();
        // With no stored settings, every notification defaults to on.
        if (notifications == null) {
            notifications = new Notifications(true, true, true, true);
        }
        mSwAsk = (Switch) findViewById(R.id.sw_settings_notify_ask);
        // Only an explicit false unchecks the switch, so a null value counts as on.
        mSwAsk.setChecked(!Boolean.FALSE.equals(notifications.getAsk()));
        mSwTrips = (Switch) findViewById(R.id.sw_settings_notify_trips);
        mSwTrips.setChecked(!Boolean.FALSE.equals(notifications.getTrips()));
        mSwFriends = (Switch) findViewById(R.id.sw_settings_notify_friends);
        mSwFriends.setChecked(!Boolean.FALSE.equals(notifications.getFriends()));
        mSwChat = (Switch) findViewById(R.id.sw_settings_notify_chat);
        mSwChat.setChecked(!Boolean.FALSE.equals(notifications.getChat()));
    }

    private void loadPhoto(final SettingProfilePhotoView photoView, String url) {
        // The URL is set before the download, so the slot keeps it even if loading fails.
        photoView.setPhotoUrl(url);
        photoView.showProgressDialog();
        MyVolleySingleton.getInstance(this).getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley can call back at once with no bitmap while the request is still running;
                // that call is ignored and the later one shows the photo.
                if (response.getBitmap() != null) {
                    photoView.showProfilePhoto(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The photo stays attached by its URL even though it cannot be shown.
                photoView.showProfilePhoto(null);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_right_actionbar) {
            save();
        } else if (mPhotoViews.contains(v)) {
            if (((SettingProfilePhotoView) v).canAddImageNow()) {
                UiHelper.launchTakingPhotoActivity(this, mPhotoViews.indexOf(v), -1);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Uploads only a successful result and only when online; the online check also prompts the
        // user when offline.
        if (requestCode == 1101 && resultCode == RESULT_OK && UiHelper.checkOnlineAndPromptIfNot(this)) {
            showLoadingDialog();
            // The slot index comes back in the result data and defaults to the first slot; both
            // the full-size and the cropped path go to the upload.
            new UploadImageAsyncTask(this, true, data.getIntExtra("profile_image_index", 0))
                    .execute(data.getStringExtra("profile_full_image_path"), data.getStringExtra("profile_cropped_image_path"));
        }
    }

    @Override
    public void onPostUploadImageExecute(String imageUrl, Exception exception, int index, Bitmap croppedBitmap) {
        // The loading dialog closes whether or not the upload worked.
        dismissLoadingDialog();
        if (exception == null) {
            // The uploaded URL replaces the slot's URL, and the local cropped bitmap is shown
            // without downloading it again.
            mPhotoViews.get(index).setPhotoUrl(imageUrl);
            mPhotoViews.get(index).showProfilePhoto(croppedBitmap);
        } else {
            UiHelper.makeShortToast(this, R.string.upload_failure_title);
        }
    }

    private void save() {
        // Slots are read in order and empty ones are skipped, so photos in slots 1 and 3 give a
        // two-entry list with slot 3's URL second.
        ArrayList<String> images = new ArrayList<String>();
        for (SettingProfilePhotoView photoView : mPhotoViews) {
            if (photoView.hasImageAttached() && !TextUtils.isEmpty(photoView.getPhotoUrl())) {
                images.add(photoView.getPhotoUrl());
            }
        }
        // Photos beyond the slots shown here are kept as they are.
        for (int i = mPhotoViews.size(); mImageUrls != null && i < mImageUrls.length; i++) {
            // For example, five passed URLs add entries 3 and 4 after the slot URLs, whatever the
            // slots now hold.
            images.add(mImageUrls[i]);
        }
        Notifications notifications = new Notifications(mSwAsk.isChecked(), mSwTrips.isChecked(),
                mSwFriends.isChecked(), mSwChat.isChecked());
        // The loading dialog appears only if the request was queued, so a request that is not
        // queued leaves the screen usable.
        if (MyVolleySingleton.addToRequestQueue(this, new UpdateUserProfileRequest(this, this, this, notifications,
                null, null, null, null, null, images))) {
            showLoadingDialog();
        }
    }

    @Override
    public void onResponse(UserProfile userProfile) {
        dismissLoadingDialog();
        // The server's reply, not the local switch values, becomes the app's profile.
        TrippleApplication.setUserProfile(userProfile);
        finish();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        dismissLoadingDialog();
        // On failure the screen stays open for another try, except for the 401/403 logout path.
        TrippleApplication.handleWsError(this, error);
    }
}
