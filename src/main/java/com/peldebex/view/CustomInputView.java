/*
 * A compound input box that inflates a layout holding an edit field and a remaining-character
 * counter, binds the children, and wires up focus, the length limit and keyboard handling.
 * Construction runs inflation, binding, attribute reading and listener setup in that order.
 * maxLength must be set before the filter and counter are built, because both copy it once. Each
 * text change updates the counter and reports the counter string to the optional delegate.
 * Dropping focus hides the keyboard, notifies the delegate, and after 50 ms makes the field
 * focusable again.
 */
package com.peldebex.view;

import android.content.Context;
import android.content.res.TypedArray;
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

public class CustomInputView extends LinearLayout implements
		TextView.OnEditorActionListener {

	@InjectView(R.id.root_view)
	protected View mViewRoot;
	@InjectView(R.id.tv_input_counter)
	protected TextView mTvInputCount;
	@InjectView(R.id.txt_input)
	protected CustomEditText mTxtInput;

	/**
	 * Read by the length filter and the counter; it stays 0 in edit mode because attributes are
	 * not read there, giving a filter that accepts no characters.
	 */
	private int maxLength;

	/**
	 * Bound to the looper of the constructing thread; used only for the delayed refocus.
	 */
	private Handler mHandler = new Handler();

	private InputViewInterface delegate;

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only IME_NULL with a key-down event hides the keyboard; every action is still reported
		// as handled by returning true.
		if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN) {
			UiHelper.hideKeyboard(getContext(), v);
		}
		return true;
	}

	public CustomInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs);
	}

	public CustomInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(attrs);
	}

	private void initView(AttributeSet attrs) {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.layout_custom_input_view, this);
		// Must follow inflation, since binding looks up children of this view.
		ButterKnife.inject(this);

		if (!isInEditMode()) {
			// The watcher is not attached yet, so this clear triggers no counter update or
			// delegate call.
			clearData();

			setCustomAttributes(attrs);
		}

		// Back from the keyboard leads into the same focus-drop path as a tap on a registered
		// bounder view.
		mTxtInput.setDoInHideKeyboard(new Runnable() {

			@Override
			public void run() {
				setInputFocus(false);
			}
		});

		mTvInputCount.setText(maxLength + "");
		// Replaces any filters set from the layout.
		mTxtInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		mTxtInput.addTextChangedListener(UiUtils.getTextWatcher(null, null,
				new Runnable() {
					@Override
					public void run() {
						// The counter shows the remaining characters; for example, maxLength 20
						// with 5 characters typed shows 15.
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

	private void setCustomAttributes(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.CustomInputView);
		String hint = typedArray.getString(R.styleable.CustomInputView_hint);
		// An absent or non-positive value falls back to the input_answer_max_length integer
		// resource.
		int maxLength = typedArray.getInt(R.styleable.CustomInputView_maxLength, -1);
		boolean isUseImageBackground = typedArray.getBoolean(R.styleable.CustomInputView_useImageBackground, true);
		typedArray.recycle();
		mTxtInput.setHint(hint);
		if (maxLength > 0) {
			this.maxLength = maxLength;
		} else {
			this.maxLength = getResources().getInteger(
					R.integer.input_answer_max_length);
		}
		// Without the image background, the root loses its drawable and bottom padding, and the
		// field loses all padding.
		if (isUseImageBackground) {
			mViewRoot.setBackgroundResource(R.drawable.edit_text_bg);
		} else {
			mViewRoot.setBackgroundDrawable(null);
			mViewRoot.setPadding(mViewRoot.getPaddingLeft(),
					mViewRoot.getPaddingTop(), mViewRoot.getPaddingRight(), 0);
			mTxtInput.setPadding(0, 0, 0, 0);
		}
	}

	public void clearData() {
		mTxtInput.setText("");
	}

	/**
	 * Tapping the given view drops the input's focus.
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
	 * Passing true only re-enables focusability; it neither requests focus nor shows the keyboard.
	 * Passing false makes the field unfocusable, which drops its current focus, and schedules
	 * setTxtInputAnswerFocusable, so focusability returns about 50 ms later.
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

	private final Runnable setTxtInputAnswerFocusable = new Runnable() {
		@Override
		public void run() {
			setInputFocus(true);
		}
	};

	/**
	 * Unlike setInputFocus(true), this also asks the helper to show the keyboard for the field.
	 */
	public void requestEdittextFocus() {
		mTxtInput.setFocusable(true);
		mTxtInput.setFocusableInTouchMode(true);
		UiHelper.showKeyboard(mTxtInput);
	}

	/**
	 * onInputTextChanged receives the remaining-count text, not the input itself.
	 */
	public interface InputViewInterface {
		void onInputTextChanged(String counter);

		void onInputTextFocus();
	}
}
