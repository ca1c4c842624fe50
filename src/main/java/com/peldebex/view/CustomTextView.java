/*
 * Applies an optional custom font and underline from XML attributes to a TextView. It also
 * remembers the last style passed to setTypeface, so the custom font is applied with that style.
 */
package com.peldebex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.peldebex.tripple.R;

public class CustomTextView extends TextView {
	/**
	 * -1 means no custom font. _style has no initializer, so a style set through setTypeface while
	 * the superclass constructor runs is not reset afterwards.
	 */
	private int _customFontType = -1, _style;

	public CustomTextView(Context context) {
		super(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomAttributes(attrs);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomAttributes(attrs);
	}

	private void setCustomAttributes(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
		_customFontType = typedArray.getInt(R.styleable.CustomTextView_fontType, -1);
		if (_customFontType != -1) {
			// Fonts are not loaded in the layout editor, and a null font leaves the default
			// typeface in place.
			if (!isInEditMode()) {
				CustomFontManager fontManager = CustomFontManager.getInstance();
				Typeface typeFace = fontManager.getFont(getContext().getAssets(), _customFontType);
				if (typeFace != null) {
					// Calls super directly, so this call does not overwrite _style.
					super.setTypeface(typeFace, _style);
					setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
				}
			}
		}
		boolean isUnderline = typedArray.getBoolean(R.styleable.CustomTextView_underline, false);
		// Only true is applied, so when the attribute is false or absent the existing paint flags
		// stay untouched.
		if (isUnderline) {
			setUnderLined(isUnderline);
		}

		// The typed array must be recycled once its values have been read.
		typedArray.recycle();
	}

	@Override
	public void setTypeface(Typeface tf, int style) {
		_style = style;
		super.setTypeface(tf, style);
	}

	public void setUnderLined(boolean underLined) {
		if (underLined) {
			setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		} else {
			// Clears only the underline bit and keeps the other paint flags.
			setPaintFlags(getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
		}
	}
}
