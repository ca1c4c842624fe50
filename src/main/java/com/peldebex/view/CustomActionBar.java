/*
 * Builds a header bar from a layout, with a center title or a small title with a subtitle, an
 * optional left image action, and a right image or text action. Most setters return this, so calls
 * chain, for example reset().setTitle(...).setImageActionLeft(...). reset runs at construction,
 * clears the title, hides the three action views and restores the default colors.
 */
package com.peldebex.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldebex.tripple.R;

public class CustomActionBar extends RelativeLayout {

    /**
     * A shared click listener can compare v.getId() against these ids to tell the action views
     * apart.
     */
    public static final int LEFT_IMAGE_ID = R.id.iv_left_actionbar;
    public static final int RIGHT_IMAGE_ID = R.id.iv_right_actionbar;
    public static final int RIGHT_TEXT_ID = R.id.tv_right_actionbar;

    private View vRoot;
    private TextView tvTitle;
    private TextView tvActionRight;
    
    private ImageView imgActionLeft;
    private ImageView imgActionRight;

    private LinearLayout layoutTitleSmallWithSub;
    private TextView tvTitleSmall;
    private TextView tvSubTitle;

    public CustomActionBar(Context context) {
        super(context);

        initView();
    }

    public CustomActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public CustomActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }


    private void initView() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_action_bar, this);

        vRoot = findViewById(R.id.root_view);
        // The title and right text views are cast to CustomTextView, so the inflated layout must
        // use that class at these ids.
        tvTitle = (CustomTextView) findViewById(R.id.tv_action_bar_title);
        imgActionLeft = (ImageView) findViewById(R.id.iv_left_actionbar);
        imgActionRight = (ImageView) findViewById(R.id.iv_right_actionbar);
        tvActionRight = (CustomTextView) findViewById(R.id.tv_right_actionbar);
        layoutTitleSmallWithSub = (LinearLayout) findViewById(R.id.layout_title_with_sub);
        // The small title and subtitle are looked up inside their own container.
        tvTitleSmall = (CustomTextView) layoutTitleSmallWithSub.findViewById(R.id.tv_action_bar_title_small);
        tvSubTitle = (CustomTextView) layoutTitleSmallWithSub.findViewById(R.id.tv_action_bar_sub_title);

        reset();
    }

    public CustomActionBar reset() {
        tvTitle.setText("");
        imgActionLeft.setVisibility(GONE);
        tvActionRight.setVisibility(GONE);
        imgActionRight.setVisibility(GONE);
        // Zero for both colors selects the resource defaults.
        setBackgroundAndTitleColor(0, 0);

        return this;
    }

    public CustomActionBar setBackgroundAndTitleColor(int backgroundColor, int titleColor) {
        // Zero means "use the default". A fully transparent 0x00000000 background therefore cannot
        // be chosen here; it becomes nav_tab_bar.
        if (backgroundColor != 0) {
            vRoot.setBackgroundColor(backgroundColor);
        } else {
            vRoot.setBackgroundColor(getResources().getColor(R.color.nav_tab_bar));
        }

        if (titleColor != 0) {
            tvTitle.setTextColor(titleColor);
        } else {
            tvTitle.setTextColor(getResources().getColor(R.color.main_blue));
        }

        return this;
    }

    public CustomActionBar setTitle(String title) {
        // Both title setters hide the title-with-subtitle container first, so only one title style
        // shows at a time.
        this.layoutTitleSmallWithSub.setVisibility(GONE);
        tvTitle.setText(title);
        return this;
    }

    public CustomActionBar setTitle(int title) {
        this.layoutTitleSmallWithSub.setVisibility(GONE);
        tvTitle.setText(title);
        return this;
    }

    public CustomActionBar setTitleWithSub(String small_title, String sub_title) {

        // Shows the two-line title container and hides the main title.
        this.layoutTitleSmallWithSub.setVisibility(VISIBLE);
        tvTitle.setVisibility(GONE);
        tvSubTitle.setText(sub_title);
        tvTitleSmall.setText(small_title);
        return this;
    }

    /**
     * Works on any ImageView. It makes the view visible, sets the drawable and replaces its click
     * listener.
     */
    public CustomActionBar setAction(ImageView iv, int drawableId, OnClickListener onClickListener) {
        iv.setVisibility(VISIBLE);
        iv.setImageResource(drawableId);
        iv.setOnClickListener(onClickListener);

        return this;
    }

    public CustomActionBar setImageActionLeft(int drawableId, OnClickListener onClickListener) {
        return setAction(imgActionLeft, drawableId, onClickListener);
    }

    public CustomActionBar setImageActionRight(int drawableId, OnClickListener onClickListener) {
        return setAction(imgActionRight, drawableId, onClickListener);
    }

    public CustomActionBar setTextActionRight(ColorStateList textColor, int rightActionTextId, OnClickListener onClickListener) {
        tvActionRight.setVisibility(VISIBLE);
        // A null color list falls back to the grey selector resource.
        tvActionRight.setTextColor(textColor == null ?
                getResources().getColorStateList(R.color.text_actionbar_grey_heavy_light_selector)
                : textColor);
        // rightActionTextId is a string resource id, not literal text.
        tvActionRight.setText(rightActionTextId);
        tvActionRight.setOnClickListener(onClickListener);

        return this;
    }

    public ImageView getImgActionRight() {
        return imgActionRight;
    }
    
    public TextView getTvActionRight() {
        return tvActionRight;
    }
}
