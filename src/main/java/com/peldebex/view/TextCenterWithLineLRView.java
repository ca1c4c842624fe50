/*
 * Inflates a layout into this RelativeLayout and sets its centre TextView, tv_text_content, from
 * the text styleable attribute. Only the two constructors that take an AttributeSet inflate; the
 * Context-only constructor leaves the view with no children.
 */
package com.peldebex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldebex.tripple.R;

public class TextCenterWithLineLRView extends RelativeLayout {
    public TextCenterWithLineLRView(Context context) {
        super(context);
    }

    public TextCenterWithLineLRView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public TextCenterWithLineLRView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_text_center_with_line_lr, this);
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.TextCenterWithLineLRView);
        // getString returns null when the attribute is absent, and setText then shows empty text.
        String text = ta.getString(R.styleable.TextCenterWithLineLRView_text);
        ((TextView)findViewById(R.id.tv_text_content)).setText(text);
        // Recycled only after the text is read, because the TypedArray must not be used once
        // released.
        ta.recycle();
    }
}
