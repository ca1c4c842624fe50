/*
 * Shows one footprint (a city, a date range and three photo slots) and lets its owner create or
 * edit it. The incoming argument model is null for a new footprint; otherwise it is kept as the
 * baseline while a copy in mModel collects edits from city selection, the flight-time view and
 * photo uploads. Edit mode switches the photo slots and the action bar's right button, and that
 * button either toggles modes or saves through a POST or PUT request. Photo uploads run in a
 * background task whose callback writes the returned URL into the model and hands the cropped
 * bitmap to one slot for a single refresh.
 */
package com.peldebex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.peldebex.asynctask.UploadImageAsyncTask;
import com.peldebex.helper.UiHelper;
import com.peldebex.helper.Utils;
import com.peldebex.model.Footprint;
import com.peldebex.model.FootprintResponse;
import com.peldebex.model.UserLocation;
import com.peldebex.request.PostJsonNewFootprintRequest;
import com.peldebex.request.PutJsonUpdateFootprintRequest;
import com.peldebex.tripple.BaseActivity;
import com.peldebex.tripple.R;
import com.peldebex.tripple.TrippleApplication;
import com.peldebex.view.FlightTimeViewFull;
import com.peldebex.view.SelectPhotoImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class FootprintDetailFragment extends BaseFragment implements Response.Listener<FootprintResponse>, View.OnClickListener, SelectPhotoImageView.OnSelectPhotoListener, UploadImageAsyncTask.OnPostUploadImageExecute<String> {

    /**
     * Working copy that all edits write into and that is sent to the server.
     */
    private Footprint                     mModel;
    /**
     * Baseline for change detection; null means a new footprint is being created.
     */
    private Footprint                     mInComingModel;

    private List<SelectPhotoImageView>    mPhotoViews;
    /**
     * Slot whose next refresh should use mCroppedBitmap; starts at 0 and is set to -1 once that
     * slot has been drawn.
     */
    private int                           mCurrentIndex;
    /**
     * Locally cropped bitmap from the last upload, shown once in slot mCurrentIndex so the photo
     * appears without waiting for the URL to load.
     */
    private Bitmap                        mCroppedBitmap;

    private boolean                       mIsEditMode      = false;

    @InjectView(R.id.tv_footprint_name)
    protected TextView            mTvName;

    @InjectView(R.id.layout_footprint_city)
    protected LinearLayout        mLayoutFootprintCity;

    @InjectView(R.id.btn_footprint_select_city)
    protected Button              mBtnSelectCity;

    @InjectView(R.id.view_flight_time)
    protected FlightTimeViewFull  mFlightTimeView;

    @InjectView(R.id.image_1)
    protected SelectPhotoImageView mImg1;

    @InjectView(R.id.image_2)
    protected SelectPhotoImageView mImg2;

    @InjectView(R.id.image_3)
    protected SelectPhotoImageView mImg3;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getParentCustomActionBar().reset().setImageActionLeft(R.drawable.ico_arrow_left_black_selector, (BaseActivity) getActivity());
        setContentView(inflater.inflate(R.layout.fragment_footprint_detail, container, false));
        // initView must run before initData, because updateData calls setEditMode, which walks
        // mPhotoViews.
        initView();
        initData();

        return getContentView();
    }

    @Override
    protected void initView() {
        mFlightTimeView.setIsNotAllowDateLaterToday(true);
        // Slot order in this list is the index used for the model's image list and for photo
        // requests.
        mPhotoViews = new ArrayList<SelectPhotoImageView>();
        mPhotoViews.add(mImg1);
        mPhotoViews.add(mImg2);
        mPhotoViews.add(mImg3);

        for (SelectPhotoImageView photoView : mPhotoViews) {
            photoView.setOnClickListener(this);
            photoView.setOnSelectPhotoListener(this);
        }

        mBtnSelectCity.setOnClickListener(this);

        clearData();
    }

    private void clearData() {
        mTvName.setText("");
        mFlightTimeView.clearData();
    }

    @Override
    protected void initData() {
        // Has data included to edit this item
        mInComingModel = getArguments().getParcelable("DATA_BUNDLE");
        // Edits go to a copy, so mInComingModel stays unchanged for isDataChanged.
        updateData(new Footprint(mInComingModel));
    }

    private void updateData(Footprint model) {
        mModel = model;
        // A new footprint starts in edit mode with the city picker visible. An existing one shows
        // its city as text, loads its dates and images, and opens read-only.
        if (isNewFootprint()) {
            getParentCustomActionBar().setTitle(R.string.footprint_title);
            setEditMode(true);
            mLayoutFootprintCity.setVisibility(View.VISIBLE);
            mTvName.setVisibility(View.GONE);
        } else {
            // Footprint to view/edit?
            getParentCustomActionBar().setTitle(mModel.getLocation().getCity());
            updateCity(mModel.getLocation());
            mFlightTimeView.setTimeFrom(mModel.getStartDate());
            mFlightTimeView.setTimeTo(mModel.getEndDate());
            setEditMode(false);
            updateImageViews();
        }
    }

    public boolean isEditMode() {
        return mIsEditMode;
    }

    public void setEditMode(boolean isInEditMode) {
        mIsEditMode = isInEditMode;

        mFlightTimeView.setSelected(mIsEditMode);
        for (SelectPhotoImageView photoView : mPhotoViews) {
            photoView.setEditMode(mIsEditMode);
        }

        // The right button reads "save" for a new footprint and "done" for an existing one.
        // Outside edit mode it is set to "edit" only when the footprint's user is the current
        // profile; for anyone else this method leaves it untouched.
        if (mIsEditMode) {
            getParentCustomActionBar().setTextActionRight(null, isNewFootprint() ? R.string.save : R.string.done, this);
        } else if (mModel.getUser().isSame(TrippleApplication.getUserProfile())) {
            getParentCustomActionBar().setTextActionRight(null, R.string.edit, this);
        }
    }

    private void updateImageViews() {
        int count = mPhotoViews.size();
        // Slots past the end of the image list are cleared. For example, with 2 images and
        // mCurrentIndex 1, slot 0 loads its URL alone, slot 1 gets its URL plus the cropped
        // bitmap, and slot 2 is emptied; the index then becomes -1, so later refreshes load from
        // URLs only.
        for (int i = 0; i < count; i++) {
            mPhotoViews.get(i).setEditMode(isEditMode());

            if (i < mModel.getImages().size()) {
                if (i == mCurrentIndex) {
                    mPhotoViews.get(i).showImage(mModel.getImages().get(i), mCroppedBitmap);
                    mCurrentIndex = -1;
                    mCroppedBitmap = null;
                } else {
                    mPhotoViews.get(i).showImage(mModel.getImages().get(i), null);    
                }
            } else {
                mPhotoViews.get(i).showImage(null, null);
            }
        }
    }

    private void updateCity(UserLocation model) {
        mTvName.setText(model.getCityCountryNameWithComma());
        mBtnSelectCity.setText(model.getCityCountryNameWithComma());
    }

    private void updatePastTripTime() {
        // Copies the picker's dates into the model; saveFootprint calls this first so the request
        // carries the current dates.
        mModel.setStartDate(mFlightTimeView.getTimeFrom());
        mModel.setEndDate(mFlightTimeView.getTimeTo());
    }

    private boolean isDataChanged() {
        // For a new footprint, a chosen city, any image or a changed date range counts as a
        // change.
        boolean isNewFootprintChanged = (isNewFootprint() && (mModel.getLocation() != null || !Utils.isEmpty(mModel.getImages())))
                || mFlightTimeView.isDataChanged();
        // For an existing footprint, images are compared as sets, so reordering alone is not a
        // change: [a, b] against [b, a] is equal.
        boolean isUpdateFootprintChanged = (!isNewFootprint() && (!new HashSet<String>(mModel.getImages())
                .equals(new HashSet<String>(mInComingModel.getImages()))
                || mFlightTimeView.getTimeFrom() != mInComingModel.getStartDate() || mFlightTimeView.getTimeTo() != mInComingModel
                    .getEndDate()));
        return isNewFootprintChanged || isUpdateFootprintChanged;
    }

    public boolean isDataAvailable() {
        boolean result = true;
        // The city is the only required field; without it the user is prompted and nothing is
        // sent.
        if (mModel.getLocation() == null) {
            result = false;
            UiHelper.makeShortToast(getActivity(), R.string.footprint_prompt_select_city);
        }

        return result;
    }

    private boolean isNewFootprint() {
        return mInComingModel == null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_right_actionbar:
            if (isEditMode()) {
                // In edit mode, a new footprint is always saved, and an unchanged existing one
                // just leaves edit mode without a request.
                if (isNewFootprint() || isDataChanged()) {
                    saveFootprint();    
                } else {
                    setEditMode(false);
                }
            } else {
                setEditMode(true);
            }
            break;
        case R.id.btn_footprint_select_city: {
            UiHelper.startSelectCityFragmentActivity(this, UiHelper.REQUEST_CODE_SELECT_CITY);
        }
            break;
        case R.id.image_1:
        case R.id.image_2:
        case R.id.image_3: {
            int currentImageViewIndex = mPhotoViews.indexOf(v);
            SelectPhotoImageView ivPhoto = (SelectPhotoImageView) v;
            // A slot that shows a photo with a URL opens the full-size viewer in either mode. An
            // empty slot starts photo capture only in edit mode, passing the slot index and the
            // crop height.
            if (ivPhoto.isShowImage() && ivPhoto.getImageUrl() != null) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(FootprintFullSizeImageFragment.FOOTPRINT_FULL_IMAGE_URL, ivPhoto.getImageUrl());
                UiHelper.startFragmentActivityRightIn((BaseActivity) getActivity(), FootprintFullSizeImageFragment.class, -1, null,
                        params);
            } else if (isEditMode()) {
                UiHelper.launchTakingPhotoActivity(this, currentImageViewIndex, getResources().getDimension(R.dimen.footprint_cropping_zone_h));
            }
        }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case UiHelper.REQUEST_CODE_SELECT_CITY: {
            if (resultCode == Activity.RESULT_OK) {
                UserLocation model = data.getExtras().getParcelable("DATA_BUNDLE");
                mModel.setLocation(model);
                updateCity(model);
            }    
        }
            break;
        case 1101: {
            if (resultCode == Activity.RESULT_OK) {
                // The slot index comes back as an extra, and -1 (missing) is ignored, so no upload
                // starts without a target slot.
                int imageIndex = data.getIntExtra("profile_image_index", -1);
                String fullImagePath = data.getStringExtra("profile_full_image_path");
                String croppedImagePath = data.getStringExtra("profile_cropped_image_path");
                if (imageIndex >= 0) {
                    uploadLocalImage(fullImagePath, croppedImagePath, imageIndex);
                }
            }
        }
            break;
        }
    }

    @Override
    public void onDeleteImage(String imageUrl) {
        // Removes only the first entry equal to the URL, then redraws all slots.
        mModel.getImages().remove(imageUrl);
        updateImageViews();
    }

    //*****************************************************************************
    // Upload a local image

    private void uploadLocalImage(String fullImagePath, String croppedImagePath, int index) {
        // Nothing happens when offline; the loading dialog shown here is dismissed in
        // onPostUploadImageExecute.
        if (UiHelper.checkOnlineAndPromptIfNot(getActivity())) {
            showLoadingDialog(R.string.uploading);
            new UploadImageAsyncTask(this, true, index).execute(fullImagePath, croppedImagePath);
        }
    }

    @Override
    public void onPostUploadImageExecute(String croppedImageUrl, Exception e, int index, Bitmap croppedBitmap) {
        dismissLoadingDialog();
        if (e == null) {
            UiHelper.makeShortToast(getActivity(), R.string.uploaded);
            // Replaces the URL at an existing position or appends one. With 2 images, index 1
            // overwrites the second, while index 2 adds a third.
            if (index < mModel.getImages().size()) {
                mModel.getImages().set(index, croppedImageUrl);
            } else {
                mModel.getImages().add(croppedImageUrl);    
            }
            
            // Hands the cropped bitmap to updateImageViews for a one-time display in this slot.
            mCurrentIndex = index;
            mCroppedBitmap = croppedBitmap;
            updateImageViews();
        } else {
            UiHelper.makeShortToast(getActivity(), R.string.upload_failure_title);
        }
    }

    private void saveFootprint() {
        updatePastTripTime();

        if (isDataAvailable()) {
            requestNewOrUpdateFootprint();
        }
    }

    private void requestNewOrUpdateFootprint() {
        Request<FootprintResponse> request;
        if (isNewFootprint()) {
            request = new PostJsonNewFootprintRequest(getActivity(), this, this, mModel);
        } else {
            request = new PutJsonUpdateFootprintRequest(getActivity(), this, this, mModel);
        }

        // The saving dialog is shown only when addToVolleyRequestQueue returns true.
        boolean isLoading = addToVolleyRequestQueue(request);
        if (isLoading) {
            showLoadingDialog(R.string.saving);
        }
    }

    @Override
    public void onResponse(FootprintResponse response) {
        dismissLoadingDialog();
        // A non-empty id counts as success. With an empty id only the dialog is dismissed, and the
        // fragment stays in its current mode.
        if (!TextUtils.isEmpty(response.getId())) {
            UiHelper.makeShortToast(getActivity(), R.string.saved);
            mFlightTimeView.setIsDataChanged(false);
            if (!isNewFootprint()) {
                // Moving the baseline to the saved state makes isDataChanged compare later edits
                // against what the server now holds.
                mInComingModel = new Footprint(mModel);
            }
            
            getActivity().setResult(Activity.RESULT_OK);
            // A new footprint closes its screen with RESULT_OK, while an existing one stays open
            // in read mode.
            if (isNewFootprint()) {
                getActivity().finish();
            } else {
                setEditMode(false);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean result = false;
        // With unsaved changes, the dialog's cancel choice finishes the activity and drops the
        // edits, and yes runs saveFootprint. This branch returns false without calling the parent
        // handler.
        if (isDataChanged()) {
            UiHelper.popupAlert2Options(getActivity(), 0, R.string.footprint_prompt_save, R.string.cancel, new Runnable() {
                @Override
                public void run() {
                    getActivity().finish();
                }
            }, R.string.yes, new Runnable() {
                @Override
                public void run() {
                    saveFootprint();
                }
            });
        } else {
            result = super.onBackPressed();
        }

        return result;
    }
}
