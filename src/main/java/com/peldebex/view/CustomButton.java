/*
 * A Button that applies a font chosen by the fontType attribute of the CustomTextView styleable,
 * loading the typeface through the shared CustomFontManager cache. It records the last text,
 * buffer type and typeface style passed to its setters, and reuses the recorded style when it
 * applies the attribute font. Only the constructors that take attributes read them; the
 * one-argument constructor applies no custom font.
 */
package com.peldebex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import com.peldebex.tripple.R;

public class CustomButton extends Button {
	private TextView.BufferType mBufferType;
	private CharSequence mText;
	private int _style;

	/**
	 * -1 means no custom font, but setCustomAttributes overwrites it with the attribute value,
	 * whose default there is 0.
	 */
	private int _customFontType= -1;
	private boolean isTrimmed = true;

	public CustomButton(Context context) {
		super(context);
	}

	public CustomButton(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		setCustomAttributes(attrs);
	}

	public CustomButton(Context context, AttributeSet attrs){
		this(context, attrs, android.R.attr.buttonStyle);
		setCustomAttributes(attrs);
	}

	@Override
	public void setText(final CharSequence text, final TextView.BufferType type) {
		mText = text;
		mBufferType = type;
		super.setText(text, type);
	}
	
	private void setCustomAttributes(AttributeSet attrs) {
		// Obtain a typed array of attributes
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.CustomTextView);
		// With no fontType attribute this reads 0, which passes the -1 check; getFont then finds
		// no path for 0 and returns null, so no typeface is set.
		_customFontType = typedArray.getInt(R.styleable.CustomTextView_fontType, 0);
		if (_customFontType != -1) {
			// In edit mode (layout preview) asset loading is skipped.
			if (!isInEditMode()) {
				CustomFontManager fontManager = CustomFontManager.getInstance();
				Typeface typeFace = fontManager.getFont(getContext().getAssets(), _customFontType);
				if (typeFace != null) {
					// Calls super directly so the override does not replace _style; _style holds
					// whatever the last setTypeface call stored, 0 if there was none.
					super.setTypeface(typeFace, _style);
					setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
				}
			}
		}
		typedArray.recycle();
	}

	@Override
	public void setTypeface(Typeface tf, int style) {
		// Remembered so the attribute font is applied with the same style.
		_style = style;
		super.setTypeface(tf, style);
	}
	
}
