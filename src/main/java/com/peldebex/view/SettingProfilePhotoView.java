/*
 * Builds a profile-photo picker from an inflated layout holding the photo, an add icon, a delete
 * icon and a loading spinner. The visibility of the add and delete icons is the widget's state:
 * showProgressDialog shows the spinner and hides the add icon, showProfilePhoto puts in the bitmap
 * and shows the delete icon, and a tap on delete restores the placeholder, shows the add icon
 * again and blanks the photo URL. hasImageAttached and canAddImageNow read that visibility back.
 * Showing a photo and deleting it both set hasUpdated, which only setHasUpdated clears.
 */
package com.peldebex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.peldebex.tripple.R;

public class SettingProfilePhotoView extends RelativeLayout implements View.OnClickListener {
    private String photoUrl;

    private boolean hasUpdated;
    private ImageView ivAdd;
    private ImageView ivDel;
    private ImageView ivProfilePhoto;
    ProgressBar pbLoading;
    Context mContext;
    String mHint;

    public SettingProfilePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // mContext is assigned first because initView and setCustomAttributes both read it.
        mContext = context;
        initView();
        setCustomAttributes(attrs);
    }

    private void setCustomAttributes(AttributeSet attrs){
        // Reads the hint attribute through the CustomSearchBox styleable; recycling in finally
        // releases the TypedArray even if getString throws.
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.CustomSearchBox, 0, 0);

        try {
            mHint = typedArray.getString(R.styleable.CustomSearchBox_hint);
        } finally {
            typedArray.recycle();
        }
    }

    private void initView() {
        // inflate view
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_setting_profile_photo, this);

        ivDel = (ImageView) findViewById(R.id.iv_setting_profile_photo_del);
        // Only the delete icon is wired to onClick, so taps on the add icon must be handled by
        // whoever owns this view.
        ivDel.setOnClickListener(this);
        ivAdd = (ImageView) findViewById(R.id.iv_setting_profile_photo_add);

        ivProfilePhoto = (ImageView) findViewById(R.id.iv_setting_profile_photo);
        pbLoading = (ProgressBar) findViewById(R.id.pb_setting_photo_loading);
        // A freshly inflated view starts with no change recorded.
        hasUpdated = false;
    }

    public void showProgressDialog() {
        pbLoading.setVisibility(View.VISIBLE);
        ivAdd.setVisibility(View.INVISIBLE);
    }

    public void showProfilePhoto(Bitmap profilePhoto) {
        if (pbLoading.isShown())
            pbLoading.setVisibility(View.INVISIBLE);
        ivProfilePhoto.setImageBitmap(profilePhoto);
        ivAdd.setVisibility(View.INVISIBLE);
        ivDel.setVisibility(View.VISIBLE);
        // Set so that hasUpdated() reports a change until a caller resets it with
        // setHasUpdated(false).
        hasUpdated = true;
    }

    public boolean hasImageAttached() {
        // Whether a photo is attached is not stored on its own; it is inferred from the delete
        // icon, which only showProfilePhoto makes visible.
        return ivDel.getVisibility() == View.VISIBLE;
    }

    public boolean canAddImageNow() {
        // False both while loading and while a photo is shown, because each of those states hides
        // the add icon.
        return ivAdd.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_setting_profile_photo_del:
                // The placeholder is a color resource, not an image.
                ivProfilePhoto.setImageResource(R.color.cat_tab_bar);
                ivAdd.setVisibility(View.VISIBLE);
                ivDel.setVisibility(View.INVISIBLE);
                // After a delete the URL becomes an empty string, not null, while hasUpdated
                // records the change.
                setPhotoUrl("");
                hasUpdated = true;
                break;
            default:
                break;
        }
    }

    public boolean hasUpdated() {
        return hasUpdated;
    }

    public void setHasUpdated(boolean hasUpdated) {
        this.hasUpdated = hasUpdated;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
