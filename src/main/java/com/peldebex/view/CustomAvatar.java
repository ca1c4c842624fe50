/*
 * Shows a round network avatar with a name and an optional update-time label, inflated from a
 * layout and styled from XML attributes. Both constructors inflate and clear first, then read the
 * CustomAvatar styleable, so the attributes change views that already exist. Each dimension and
 * color attribute treats 0 as "not set" and keeps the layout's value. updateData binds a user's
 * profile image URL and first name, and a null user falls back to clearData.
 */
package com.peldebex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldebex.model.UserProfileShort;
import com.peldebex.tripple.MyVolleySingleton;
import com.peldebex.tripple.R;

public class CustomAvatar extends LinearLayout {

    private LinearLayout vBounder;
    private RoundedNetworkImageView imgAvatar;
    private TextView tvName;
    private TextView tvUpdateTime;

    public CustomAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
        // Attributes are applied after initView because they change the child views it looks up.
        setCustomAttributes(attrs);
    }

    public CustomAvatar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
        setCustomAttributes(attrs);
    }

    private void initView() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_custom_avatar, this);

        vBounder = (LinearLayout) findViewById(R.id.layout_avatar_bounder);
        imgAvatar = (RoundedNetworkImageView) findViewById(R.id.img_avatar);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvUpdateTime = (TextView) findViewById(R.id.tv_update_time);

        // The empty state is applied only outside the layout editor.
        if (!isInEditMode()) {
            clearData();
        }
    }

    /**
     * These constants are the integer values of the avatar11Gravity attribute. Any other value,
     * including the unset default 0, uses bottom gravity.
     */
    private static final byte GRAVITY_TOP = 1;
    private static final byte GRAVITY_CENTER_VERTICAL = 2;
    private static final byte GRAVITY_BOTTOM = 3;

    private void setCustomAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomAvatar);

        byte gravity = (byte) a.getInt(R.styleable.CustomAvatar_avatar11Gravity, 0);
        float iconBorderWidth = a.getDimension(R.styleable.CustomAvatar_avatar01BorderWidth, 0);
        int iconSize = (int) a.getDimension(R.styleable.CustomAvatar_avatar00IconSize, 0);
        int iconPadding = (int) a.getDimension(R.styleable.CustomAvatar_avatar02IconPadding, 0);
        int namePaddingTop  = (int) a.getDimension(R.styleable.CustomAvatar_avatar03NamePaddingTop, 0);
        int nameColor = a.getColor(R.styleable.CustomAvatar_avatar04NameColor, 0);
        // getDimensionPixelSize returns whole pixels, and the text sizes below use
        // COMPLEX_UNIT_PX, so the value is not scaled a second time.
        float nameSize = a.getDimensionPixelSize(R.styleable.CustomAvatar_avatar05NameSize, 0);
        float updateTimeSize = a.getDimensionPixelSize(R.styleable.CustomAvatar_avatar06TimeSize, 0);
        boolean hasHour = a.getBoolean(R.styleable.CustomAvatar_avatar07HasHour, false);
        boolean hasName = a.getBoolean(R.styleable.CustomAvatar_avatar08HasName, true);

        // The cast requires the avatar's parent in the inflated layout to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgAvatar.getLayoutParams();
        if (iconBorderWidth != 0) {
            imgAvatar.setBorderWidth(iconBorderWidth);
        }

        if (iconSize != 0) {
            params.width = iconSize;
            params.height = iconSize;
        }

        if (iconPadding != 0) {
            // Only the left and right margins are set, both to iconPadding.
            params.setMargins(iconPadding, 0, iconPadding, 0);
        }
        // The params are set back so that size and margin changes apply.
        imgAvatar.setLayoutParams(params);

        if (namePaddingTop != 0) {
            tvName.setPadding(0, namePaddingTop, 0, 0);
            // The name padding and name color also apply to the update-time label, unless the hour
            // attributes override them.
            tvUpdateTime.setPadding(0, namePaddingTop, 0, 0);
        }

        if (nameColor != 0) {
            tvName.setTextColor(nameColor);
            tvUpdateTime.setTextColor(nameColor);
        }

        if (nameSize != 0) {
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameSize);
        }

        if (updateTimeSize != 0) {
            tvUpdateTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, updateTimeSize);
        }

        if (hasHour) {
            tvUpdateTime.setVisibility(VISIBLE);

            // The hour attributes are read only when hasHour is true, and they override the time
            // label's color and size. For example, a red nameColor with a blue hourColor gives a
            // red name and a blue time.
            int hourColor = a.getColor(R.styleable.CustomAvatar_avatar09HourColor, 0);
            float hourSize = a.getDimensionPixelSize(R.styleable.CustomAvatar_avatar10HourSize, 0);

            if (hourColor != 0) {
                tvUpdateTime.setTextColor(hourColor);
            }

            if (hourSize != 0) {
                tvUpdateTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, hourSize);
            }
        } else {
            tvUpdateTime.setVisibility(GONE);
        }

        if (!hasName) {
            tvName.setVisibility(GONE);
        } else {
            tvName.setVisibility(VISIBLE);
        }

        switch (gravity) {
            case GRAVITY_TOP:
                vBounder.setGravity(Gravity.TOP);
                break;
            case GRAVITY_CENTER_VERTICAL:
                vBounder.setGravity(Gravity.CENTER_VERTICAL);
                break;
            case GRAVITY_BOTTOM:
                vBounder.setGravity(Gravity.BOTTOM);
                break;
            default:
                vBounder.setGravity(Gravity.BOTTOM);
        }

        // The TypedArray is recycled only after every attribute, including the hour ones, has been
        // read.
        a.recycle();
        invalidate();
    }

    public void clearData() {
        imgAvatar.setDefaultImageResId(R.drawable.icon_nopic);
        // The placeholder is set as the default image, then a null URL is bound.
        imgAvatar.setImageUrl(null, MyVolleySingleton.getInstance(imgAvatar.getContext()).getImageLoader());
        tvName.setText("");
        tvUpdateTime.setText("");
    }

    public void updateData(UserProfileShort poster) {
        if (poster != null) {

            imgAvatar.setDefaultImageResId(R.drawable.icon_nopic);
            imgAvatar.setErrorImageResId(R.drawable.icon_nopic);
            imgAvatar.setImageUrl(poster.getProfileImage(), MyVolleySingleton.getInstance(imgAvatar.getContext()).getImageLoader());
            // Only the first name is shown.
            tvName.setText(poster.getFirstName());

        } else {

            clearData();
        }
    }

    public void setName(String name) {
        tvName.setText(name);
    }

    public void updateTime(String updateTime) {
        tvUpdateTime.setText(updateTime);
    }

    public void updateImageAvatar(int resId) {
        // Only the default image resource changes. No URL is loaded, and the current one is not
        // cleared.
        imgAvatar.setDefaultImageResId(resId);
    }
}
