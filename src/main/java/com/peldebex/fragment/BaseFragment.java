/*
 * Provides the base for the app's fragments. It owns a spinner progress dialog created on attach,
 * binds a content view's injected fields, routes argument bundles into handleDataPush, and queues
 * requests through the shared Volley singleton. On attach, the bundle's REQUEST_CODE is stored,
 * but its action is dispatched only if a content view already exists; initData dispatches it after
 * setContentView. Request errors close the dialog and go to the application's error handler.
 */
package com.peldebex.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peldebex.helper.UiHelper;
import com.peldebex.tripple.BaseActivity;
import com.peldebex.tripple.MyVolleySingleton;
import com.peldebex.tripple.R;
import com.peldebex.tripple.StartActivityAction;
import com.peldebex.tripple.TrippleApplication;
import com.peldebex.view.CustomActionBar;

public class BaseFragment extends Fragment implements UiHelper.FragmentActivityCoordinator, DialogInterface.OnCancelListener, StartActivityAction, Response.ErrorListener {
    protected Object mData;
    protected int requestCode;
    private View mView;
    private ProgressDialog progressDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Needs the activity context, so it is built on attach; before that it is null and
        // showLoadingDialog does nothing.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.loading));
        initBundle();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every request carrying the application tag is cancelled when the fragment pauses,
        // including other screens' requests with that tag. A cancelled request gets no callback,
        // so its loading dialog is taken down here.
        MyVolleySingleton.cancelPendingRequests(getActivity(), TrippleApplication.TAG);
        dismissLoadingDialog();
    }

    protected void setContentView(View view) {
        // Must run before any injected field is used; the view is stored first because binding
        // reads it back through getContentView.
        mView = view;
        ButterKnife.inject(this, getContentView());
    }

    protected View getContentView() {
        return mView;
    }

    /**
     * Check view is exist
     */
    public boolean isUiReady() {
        return getContentView() != null;
    }

    protected void initBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A bundle without this key gives 0.
            requestCode = bundle.getInt("REQUEST_CODE");
            if (isUiReady()) {
                handleDataBundle(bundle);
            }
        }
    }

    protected void initView() {
        // For override
    }

    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            handleDataBundle(bundle);
        }
    }

    public void handleDataBundle(Bundle bundle) {
        // -1 means no pushed action. The DATA_BUNDLE payload may be null and is passed on as is.
        int actionTag = bundle.getInt("ACTION_TAG", -1);
        if (actionTag != -1) {
            Parcelable model = bundle.getParcelable("DATA_BUNDLE");
            handleDataPush(model, actionTag);
        }
    }

    public View findViewById(int resId) {
        return mView != null ? mView.findViewById(resId) : null;
    }

    public CustomActionBar getParentCustomActionBar() {
        return ((BaseActivity) getActivity()).getCustomActionBar();

    }

    public void setData(Object data) {
        mData = data;
    }

    public void finish() {

    }

    public boolean onBackPressed() {
        return true;
    }

    /**
     * Both overloads return whether the queue took the request; callers use this to decide whether
     * to show progress.
     */
    public boolean addToVolleyRequestQueue(Request... reqs) {
        return MyVolleySingleton.addToRequestQueue(getActivity(), reqs);
    }

    public <T> boolean addToVolleyRequestQueue(Request<T> req) {
        return MyVolleySingleton.addToRequestQueue(getActivity(), req);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        dismissLoadingDialog();
        TrippleApplication.handleWsError(getActivity(), error);
    }

    public void handleDataPush(Object data, int actionTag) {

    }

    /*****************
     * Loading Dialog
     ***************/

    protected void showLoadingDialog() {
        showLoadingDialog(R.string.loading);
    }

    protected void showLoadingDialog(boolean isCancelable) {
        showLoadingDialog(R.string.loading, isCancelable);
    }

    protected void showLoadingDialog(int loadingTextResId) {
        showLoadingDialog(loadingTextResId, false);
    }

    protected void showLoadingDialog(int resId, boolean isCancelable) {
        // Does nothing when there is no activity or dialog, or when the dialog is already showing,
        // so an overlapping call keeps the first message.
        if (getActivity() != null && progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setCancelable(isCancelable);
            progressDialog.setMessage(getString(resId));
            // Only a cancelable dialog reports cancels to onCancel. The listener is cleared
            // otherwise, so it does not carry over from an earlier cancelable call.
            if (isCancelable) {
                progressDialog.setOnCancelListener(this);
            } else {
                progressDialog.setOnCancelListener(null);
            }
            progressDialog.show();
        }
    }

    protected void dismissLoadingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Subclasses can override this to stop work when the user cancels; by default it only closes
     * the dialog.
     */
    protected void onProgressDialogCancel() {
        dismissLoadingDialog();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        onProgressDialogCancel();
    }
}
