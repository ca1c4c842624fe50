/*
 * Shows one selectable photo with a delete badge and a loading spinner. showImage decides from the
 * url and network state whether to show a given bitmap, fetch the image through a shared Volley
 * queue, show the add icon or clear the picture, and then records the url; that recorded url is
 * what suppresses reloads and stale responses. Edit mode controls whether the badge and the add
 * icon appear. Taps on the photo go to the listener set with setOnClickListener, and taps on the
 * badge report the current url to the delete listener before the add icon returns.
 */
package com.peldebex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.peldebex.helper.LogUtils;
import com.peldebex.helper.Utils;
import com.peldebex.tripple.MyVolleySingleton;
import com.peldebex.tripple.R;

public class SelectPhotoImageView extends RelativeLayout implements View.OnClickListener, Response.Listener<Bitmap>, Response.ErrorListener {

    @InjectView(R.id.iv_select_photo)       protected ImageView ivProfilePhoto;
    @InjectView(R.id.iv_select_photo_del)   protected ImageView ivDel;
    @InjectView(R.id.progress_select_photo) protected ProgressBar progressBar;
    /**
     * Held here rather than on the layout itself, so only taps on the photo reach it, with this
     * view as the source.
     */
    private OnClickListener onClickListener;
    private OnSelectPhotoListener onSelectPhotoListener;
    private boolean isEditMode;
    /**
     * Url last accepted by showImage; new urls and late responses are compared against it, and an
     * empty value hides the delete badge.
     */
    private String imageUrl;

    public SelectPhotoImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_select_photo, this);
        ButterKnife.inject(this);

        ivProfilePhoto.setOnClickListener(this);
        ivDel.setOnClickListener(this);

        showImageAdd();
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setEditMode(boolean isEdit) {
        this.isEditMode = isEdit;
        this.ivDel.setEnabled(isEdit);
        setBtnDelVisible(isEdit);
        // Passing the stored url again reloads nothing; with an empty url it switches between the
        // add icon in edit mode and a blank picture otherwise.
        showImage(getImageUrl(), null);
    }

    private void showImageAdd() {
        ivProfilePhoto.setScaleType(ImageView.ScaleType.CENTER);
        ivProfilePhoto.setImageResource(R.drawable.ico_settings_photo_add_selector);
        ivDel.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    public void showBitmapPhoto(Bitmap profilePhoto) {
        ivProfilePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ivProfilePhoto.setImageBitmap(profilePhoto);
        ivDel.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Clears the picture so only the spinner shows while the request is in flight.
     */
    private void showProgressDialog() {
        progressBar.setVisibility(View.VISIBLE);
        ivProfilePhoto.setImageDrawable(null);
    }

    public void showImage(final String url, Bitmap profilePhoto) {
        if (!TextUtils.isEmpty(url)) {
            //check if system has internet connection
            if (!url.equals(getImageUrl()) && Utils.isOnline(getContext())) {
                if (profilePhoto != null) {
                    showBitmapPhoto(profilePhoto);
                } else {
                    // A maximum size of 0 by 0 requests the bitmap without a size limit. This view
                    // receives the error, and the response while its url is still this slot's, so
                    // a late one does not replace a newer photo.
                    ImageRequest imgRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            if (url.equals(getImageUrl())) {
                                SelectPhotoImageView.this.onResponse(response);
                            }
                        }
                    }, 0, 0, null, this);
                    // The spinner appears only when the queue accepts the request; the url is
                    // recorded below either way.
                    if (MyVolleySingleton.addToRequestQueue(getContext(), imgRequest))
                        showProgressDialog();
                }
            } else if (!url.equals(getImageUrl())) {
                // Offline, nothing is loaded, so the url is not kept and a later call loads it.
                return;
            }
        } else if (isEditMode){
            showImageAdd();
        } else {
            ivProfilePhoto.setImageDrawable(null);
        }
        // Reached when the url is new and being shown or loaded, when it equals the stored one, or
        // when it is empty; for example setEditMode passes the stored url, which lands here with
        // no reload.
        setImageUrl(url);
    }

    public void setBtnDelVisible(boolean isShow) {
        // The badge stays hidden while no url is stored, even when asked to show.
        isShow &= !TextUtils.isEmpty(imageUrl);
        ivDel.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void deleteImage() {
        if (!TextUtils.isEmpty(imageUrl)) {
        }
    }

    /**
     * True also while the add icon is shown, since that is a drawable too; false while loading or
     * after the picture was cleared.
     */
    public boolean isShowImage() {
        return ivProfilePhoto.getDrawable() != null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_select_photo:
                if(onClickListener != null)
                    onClickListener.onClick(this);
                break;
            case R.id.iv_select_photo_del:
                if(onSelectPhotoListener != null)
                    onSelectPhotoListener.onDeleteImage(getImageUrl());
                // The delete listener gets the url before the view resets to the add icon; the
                // stored url itself is not changed here.
                deleteImage();
                showImageAdd();
                break;
        }
    }

    @Override
    public void onResponse(Bitmap response) {
        showBitmapPhoto(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Hides the spinner; outside edit mode the picture stays blank after the failure, because
        // showProgressDialog cleared it.
        progressBar.setVisibility(View.GONE);
        if (isEditMode)
            showImageAdd();
        // Logs the HTTP status and response body when the error carries a network response, and
        // unknown otherwise.
        LogUtils.i("ui", "loading image error: " + ((error == null || error.networkResponse == null) ? "unknown" : (error.networkResponse.statusCode + ", " + new String(error.networkResponse.data))));
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setOnSelectPhotoListener(OnSelectPhotoListener onSelectPhotoListener) {
        this.onSelectPhotoListener = onSelectPhotoListener;
    }

    public interface OnSelectPhotoListener {
        public void onDeleteImage(String imageUrl);
    };
}
