/*
 * A variant of the avatar view with only a name label. It keeps the last bound user for getUser
 * and can be built in code with a layout chosen by the caller. A custom layout needs views with
 * the ids layout_avatar_bounder, img_avatar and tv_name, because initView looks them up. XML-built
 * instances read the same CustomAvatar styleable, while the code constructor applies no
 * attributes.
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

public class CustomAvatarSizeChageable extends LinearLayout {

    private LinearLayout vBounder;
    private RoundedNetworkImageView imgAvatar;
    private TextView tvName;
    private UserProfileShort user;

    /**
     * -1 selects the default layout. The code constructor sets this field before calling initView,
     * which reads it.
     */
    private int mLayoutId = -1;

    public CustomAvatarSizeChageable(Context context, int layoutId) {
        super(context);
        mLayoutId = layoutId;
        // This constructor skips setCustomAttributes, so the layout's own styling stays.
        initView();
    }
    public CustomAvatarSizeChageable(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
        setCustomAttributes(attrs);
    }

    public CustomAvatarSizeChageable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
        setCustomAttributes(attrs);
    }

    private void initView() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mLayoutId == -1) {
            inflater.inflate(R.layout.layout_custom_avatar, this);
        } else {
            inflater.inflate(mLayoutId, this);
        }

        vBounder = (LinearLayout) findViewById(R.id.layout_avatar_bounder);
        imgAvatar = (RoundedNetworkImageView) findViewById(R.id.img_avatar);
        tvName = (TextView) findViewById(R.id.tv_name);

        if (!isInEditMode()) {
            clearData();
        }
    }

    private static final byte GRAVITY_TOP = 1;
    private static final byte GRAVITY_CENTER_VERTICAL = 2;
    private static final byte GRAVITY_BOTTOM = 3;

    private void setCustomAttributes(AttributeSet attrs) {
        // The time and hour attributes of the shared styleable are ignored, since this view has no
        // time label.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomAvatar);

        byte gravity = (byte) a.getInt(R.styleable.CustomAvatar_avatar11Gravity, 0);
        float iconBorderWidth = a.getDimension(R.styleable.CustomAvatar_avatar01BorderWidth, 0);
        int iconSize = (int) a.getDimension(R.styleable.CustomAvatar_avatar00IconSize, 0);
        int iconPadding = (int) a.getDimension(R.styleable.CustomAvatar_avatar02IconPadding, 0);
        int namePaddingTop  = (int) a.getDimension(R.styleable.CustomAvatar_avatar03NamePaddingTop, 0);
        int nameColor = a.getColor(R.styleable.CustomAvatar_avatar04NameColor, 0);
        float nameSize = a.getDimensionPixelSize(R.styleable.CustomAvatar_avatar05NameSize, 0);
        float updateTimeSize = a.getDimensionPixelSize(R.styleable.CustomAvatar_avatar06TimeSize, 0);
        boolean hasHour = a.getBoolean(R.styleable.CustomAvatar_avatar07HasHour, false);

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
            params.setMargins(iconPadding, 0, iconPadding, 0);
        }
        imgAvatar.setLayoutParams(params);

        if (namePaddingTop != 0) {
            tvName.setPadding(0, namePaddingTop, 0, 0);
        }

        if (nameColor != 0) {
            tvName.setTextColor(nameColor);
        }

        if (nameSize != 0) {
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameSize);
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

        a.recycle();
        invalidate();
    }

    public void clearData() {
        // The placeholder drawable is set directly rather than as the default image id.
        imgAvatar.setImageResource(R.drawable.icon_nopic);
        tvName.setText("");
    }

    public void updateData(UserProfileShort user) {
        if (user != null) {

            // The user is stored only when it is non-null. After a null call, the display is
            // cleared but getUser still returns the previous user.
            this.user = user;

            imgAvatar.setDefaultImageResId(R.drawable.icon_nopic);
            imgAvatar.setErrorImageResId(R.drawable.icon_nopic);
            imgAvatar.setImageUrl(user.getProfileImage(), MyVolleySingleton.getInstance(imgAvatar.getContext()).getImageLoader());
            tvName.setText(user.getFirstName());

        } else {

            clearData();
        }
    }

    /**
     * Returns null until a non-null user has been bound.
     */
    public UserProfileShort getUser() {
        return user;
    }

    public void setName(String name) {
        tvName.setText(name);
    }
}
