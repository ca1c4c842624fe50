/*
 * Activity shown as a confirmation dialog. It sets the message text and positive label from intent
 * extras and reports the choice to its caller through setResult. Tapping the positive option
 * returns RESULT_OK; tapping the negative option or the top area returns RESULT_CANCELED.
 */
package com.peldebex.tripple;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.peldebex.view.CustomTextView;

public class DialogConfirmationActivity extends FragmentActivity implements View.OnClickListener {
	Context mCtx;

	public static final String DIALOG_CONTENT_KEY = "dialog_content";
	/**
	 * Only the content and the positive label come from extras; the negative option's text is
	 * never set here.
	 */
	public static final String DIALOG_POSITIVE_KEY = "dialog_positive";

	@InjectView(R.id.tv_trip_creation_dialog_content)
	protected CustomTextView mContent;

	@InjectView(R.id.tv_trip_creation_dialog_positive)
	protected CustomTextView mPositiveOption;

	@InjectView(R.id.tv_trip_creation_dialog_negative)
	protected CustomTextView mNegativeOption;

	@InjectView(R.id.view_top)
	protected View mTop;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trip_creation_dialog);
		mCtx = this;
		ButterKnife.inject(this);
		initView();

	}

	private void initView() {
		Intent receivedIntent = getIntent();
		String content = receivedIntent.getStringExtra(DIALOG_CONTENT_KEY);
		String positive = receivedIntent.getStringExtra(DIALOG_POSITIVE_KEY);
		mContent.setText(content);
		mPositiveOption.setText(positive);
		mPositiveOption.setOnClickListener(this);
		mNegativeOption.setOnClickListener(this);
		// A tap on the top area falls into onClick's default branch and cancels, as the negative
		// option does.
		mTop.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_on_boarding, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		Intent returnIntent = new Intent();
		switch (v.getId()) {
			case R.id.tv_trip_creation_dialog_positive:
				// The returned intent is empty; the caller only learns the result code.
				setResult(RESULT_OK, returnIntent);
				finish();
				break;
			default:
				// The default branch covers both the negative option and the top area.
				setResult(RESULT_CANCELED, returnIntent);
				finish();
				onBackPressed();

				break;
		}
	}

}
