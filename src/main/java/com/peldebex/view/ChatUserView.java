/*
 * Shows one chat participant's name and avatar, inflated from a layout, and reports taps on the
 * whole view to an optional listener with the last bound user. The avatar loads the first profile
 * image URL through a shared Volley image loader, and a placeholder drawable is set as the default
 * and error image.
 */
package com.peldebex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.peldebex.adapter.OnItemClickListener;
import com.peldebex.model.UserProfileShort;
import com.peldebex.tripple.MyVolleySingleton;
import com.peldebex.tripple.R;

public class ChatUserView extends RelativeLayout implements View.OnClickListener {

    private OnItemClickListener<UserProfileShort> onItemClickListener;

    private CustomTextView tvUserName;
    private RoundedNetworkImageView rivChatUserAvatar;

    private UserProfileShort user;

    Context mContext;

    public ChatUserView(Context context, OnItemClickListener<UserProfileShort> listener) {
        super(context);
        mContext = context;
        this.onItemClickListener = listener;

        initView();
    }

    public ChatUserView(Context context, AttributeSet attrs) {
        // This XML constructor leaves the listener null, and there is no setter, so taps on an
        // XML-built view report nothing.
        super(context, attrs,0);
        mContext = context;
        initView();
    }

    private void initView() {
        final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                                        Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_chat_user, this);

        rivChatUserAvatar = (RoundedNetworkImageView) findViewById(R.id.riv_chat_user_avatar);
        tvUserName = (CustomTextView) findViewById(R.id.tv_chat_user_name);

        setOnClickListener(this);
    }

    public void updateChatUserInfo(UserProfileShort user) {
        if (user != null) {
            this.user = user;
            tvUserName.setText(user.getFullName());

            // When the image array is null, the avatar is left as it was. An empty array sets the
            // placeholders but loads no URL.
            if (user.getProfileImages() != null) {

                rivChatUserAvatar.setDefaultImageResId(R.drawable.ic_profile_photo);
                rivChatUserAvatar.setErrorImageResId(R.drawable.ic_profile_photo);
                if (user.getProfileImages().length > 0) {
                    String avatarUrl = user.getProfileImages()[0];
                    rivChatUserAvatar.setImageUrl(avatarUrl, MyVolleySingleton.getInstance(rivChatUserAvatar.getContext()).getImageLoader());
                }
            }

        } else {
            tvUserName.setText("");
            rivChatUserAvatar.setImageResource(R.drawable.ic_profile_photo);
        }
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            // Position -1 is passed because this view is not part of an indexed list. The user is
            // null if nothing has been bound yet.
            onItemClickListener.onItemClick(v, user, -1);
        }
    }
}
