/*
 * Base activity that gives subclasses a shared custom action bar, a non-cancelable spinner loading
 * dialog and an optional exit animation taken from the launching intent. onCreate must run before
 * showLoadingDialog, because it creates the dialog. getCustomActionBar returns null until
 * initCustomActionBar has been called once.
 */
package com.peldebex.tripple;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.peldebex.helper.UiHelper;
import com.peldebex.view.CustomActionBar;

public class BaseActivity extends FragmentActivity implements UiHelper.FragmentActivityCoordinator,
        StartActivityAction, View.OnClickListener {

	/**
	 * Both default to 0 when the intent carries no extras; finish then passes 0 and 0, which
	 * overridePendingTransition treats as no animation. Setting either to -1 skips the override.
	 */
	private int mAnimStopIn = 0;
	private int mAnimStopOut = 0;

	private CustomActionBar customActionBar;

	/**
	 * show loading dialog
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mAnimStopIn = bundle.getInt("ACTIVITY_ANIM_STOP_IN");
			mAnimStopOut = bundle.getInt("ACTIVITY_ANIM_STOP_OUT");
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.loading));
	}

	public CustomActionBar getCustomActionBar() {
		return customActionBar;
	}

	/**
	 * Creates the bar and installs it as the action bar's custom view only on the first call.
	 * Later calls reuse the same instance but still reset it.
	 */
	public CustomActionBar initCustomActionBar() {
		if (customActionBar == null) {
			customActionBar = new CustomActionBar(this);
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(customActionBar);
		}
		customActionBar.reset();
		return customActionBar;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The left action bar icon behaves like the back button.
			case R.id.iv_left_actionbar:
				onBackPressed();
				break;

			default:
				break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (mAnimStopIn != -1 && mAnimStopOut != -1) {
			// Called after super.finish so the given animations apply to this activity's exit.
			overridePendingTransition(mAnimStopIn, mAnimStopOut);
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}


	public void showLoadingDialog() {
		// The isShowing check keeps repeated calls from showing the dialog twice. Making it
		// non-cancelable stops the user from dismissing it while loading.
		if (getActivity() != null && progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.show();
		}
	}

	protected void dismissLoadingDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
