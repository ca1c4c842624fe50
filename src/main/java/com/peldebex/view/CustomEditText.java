/*
 * An EditText that applies a font and an optional underline chosen by attributes, and runs a
 * caller-supplied callback when Back is released before the input method handles it. Fonts come
 * from the shared CustomFontManager cache, keyed by the fontType integer. The last typeface style
 * is tracked so the custom font keeps it. CustomInputView and its question variant use the
 * callback to drop focus when the keyboard is dismissed.
 */
package com.peldebex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.peldebex.tripple.R;

public class CustomEditText extends EditText {
	/**
	 * -1 means no font; _style is the last style passed to setTypeface, 0 before any call.
	 */
	private int _customFontType = -1, _style;
	private Runnable doInHideKeyboard;

	public CustomEditText(Context context) {
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomAttributes(attrs);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomAttributes(attrs);
	}

	private void setCustomAttributes(AttributeSet attrs) {
		// Obtain a typed array of attributes
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
		// Defaults to -1 here, so an absent attribute skips font loading entirely.
		_customFontType = typedArray.getInt(R.styleable.CustomTextView_fontType, -1);
		if (_customFontType != -1) {
			if (!isInEditMode()) {
				CustomFontManager fontManager = CustomFontManager.getInstance();
				Typeface typeFace = fontManager.getFont(getContext().getAssets(), _customFontType);
				if (typeFace != null) {
					// Goes to super so _style is not overwritten with the value it already holds.
					super.setTypeface(typeFace, _style);
					setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
				}
			}
		}
		// Underline can only be added from attributes; a false attribute leaves the existing flags
		// as they are.
		boolean isUnderline = typedArray.getBoolean(R.styleable.CustomTextView_underline, false);
		if (isUnderline) {
			setUnderLined(isUnderline);
		}

		typedArray.recycle();
	}

	@Override
	public void setTypeface(Typeface tf, int style) {
		_style = style;
		super.setTypeface(tf, style);
	}

	/**
	 * Changes only the underline bit, using OR and AND-NOT, so other paint flags such as subpixel
	 * rendering are kept.
	 */
	public void setUnderLined(boolean underLined) {
		if (underLined) {
			setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		} else {
			setPaintFlags(getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
		}
	}

	/**
	 * Null disables the callback; only one runnable is held, and a later call replaces it.
	 */
	public void setDoInHideKeyboard(Runnable doInHideKeyboard) {
		this.doInHideKeyboard = doInHideKeyboard;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent evt) {
		// Back is seen here before the IME consumes it, so the callback runs when the keyboard is
		// dismissed, once per press (on its release).
		if (evt.getKeyCode() == KeyEvent.KEYCODE_BACK && evt.getAction() == KeyEvent.ACTION_UP
				&& doInHideKeyboard != null) {
			doInHideKeyboard.run();
		}
		// The event is still passed on, so the keyboard closes as usual.
		return super.onKeyPreIme(keyCode, evt);
	}
}
