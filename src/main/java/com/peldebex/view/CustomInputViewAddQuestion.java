/*
 * The same compound input as CustomInputView, but inflated from the question layout and with no
 * custom attributes. Outside edit mode the length limit always comes from the
 * input_answer_max_length resource. Construction inflates, binds and sets the limit, then installs
 * the counter, the length filter and the editor listener, which copy maxLength at that moment.
 * Text changes update the remaining-count label and forward it to the delegate. Dropping focus
 * hides the keyboard, notifies the delegate, and restores focusability 50 ms later.
 */
package com.peldebex.view;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.peldebex.helper.UiHelper;
import com.peldebex.helper.UiUtils;
import com.peldebex.tripple.R;

public class CustomInputViewAddQuestion extends LinearLayout implements
		TextView.OnEditorActionListener {

	@InjectView(R.id.root_view)
	protected View mViewRoot;
	@InjectView(R.id.tv_input_counter)
	protected TextView mTvInputCount;
	@InjectView(R.id.txt_input)
	protected CustomEditText mTxtInput;

	/**
	 * Stays 0 in edit mode, so the preview counter shows 0 and the filter blocks all input.
	 */
	private int maxLength;

	private Handler mHandler = new Handler();

	private InputViewInterface delegate;

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only IME_NULL on key-down hides the keyboard; true is returned for every action.
		if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN) {
			UiHelper.hideKeyboard(getContext(), v);
		}
		return true;
	}

	public CustomInputViewAddQuestion(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs);
	}

	public CustomInputViewAddQuestion(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(attrs);
	}

	private void initView(AttributeSet attrs) {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.layout_custom_input_view_question, this);
		ButterKnife.inject(this);

		if (!isInEditMode()) {
			// Runs before the watcher exists, so no counter update or delegate call results.
			clearData();
			this.maxLength = getResources().getInteger(
					R.integer.input_answer_max_length);
		}

		mTxtInput.setDoInHideKeyboard(new Runnable() {

			@Override
			public void run() {
				setInputFocus(false);
			}
		});

		mTvInputCount.setText(maxLength + "");
		mTxtInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		mTxtInput.addTextChangedListener(UiUtils.getTextWatcher(null, null,
				new Runnable() {
					@Override
					public void run() {
						// The counter is the limit minus the current length; for example, a limit
						// of 30 with 30 characters shows 0, and the filter stops further input.
						mTvInputCount.setText(""
								+ (maxLength - mTxtInput.getText().length()));
						if (delegate != null) {
							delegate.onInputTextChanged(mTvInputCount.getText()
									.toString());
						}
					}
				}));
		mTxtInput.setOnEditorActionListener(this);
	}

	public void clearData() {
		mTxtInput.setText("");
	}

	/**
	 * A tap on the given view routes into setInputFocus(false).
	 */
	public void registerBounder(View viewBounder) {
		viewBounder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setInputFocus(false);
			}
		});
	}

	/**
	 * With false, this hides the keyboard, notifies the delegate, and re-enables focus after 50 ms
	 * through setTxtInputAnswerFocusable; with true, it only re-enables focusability.
	 */
	public void setInputFocus(boolean isFocusable) {
		mTxtInput.setFocusable(isFocusable);
		mTxtInput.setFocusableInTouchMode(isFocusable);
		if (!isFocusable) {
			UiUtils.hideKeyboard(getContext(), mTxtInput);
			mHandler.postDelayed(setTxtInputAnswerFocusable, 50);
			if (this.delegate != null) {
				this.delegate.onInputTextFocus();
			}
		}
	}

	public void setDelegate(InputViewInterface delegate) {
		this.delegate = delegate;
	}

	public String getText() {
		return mTxtInput.getText().toString();
	}

	public void setText(String text) {
		mTxtInput.setText(text);
	}

	/**
	 * Posting this delays the re-enable, so the field stays unfocusable for that interval.
	 */
	private final Runnable setTxtInputAnswerFocusable = new Runnable() {
		@Override
		public void run() {
			setInputFocus(true);
		}
	};

	public interface InputViewInterface {
		void onInputTextChanged(String counter);

		void onInputTextFocus();
	}
}
