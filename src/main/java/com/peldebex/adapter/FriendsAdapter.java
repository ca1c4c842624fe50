/*
 * Shows friends as RecyclerView rows on top of BaseFilterRecyclerAdapter. Each row shows the
 * friend's full name and the first of their profile images, with a profile placeholder when none
 * loads. Taps on the chat icon go to the holder itself, which also receives the listener given to
 * this adapter. Item IDs are the hash of each friend's id.
 */
package com.peldebex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.android.volley.toolbox.ImageLoader;
import com.peldebex.model.Friend;
import com.peldebex.tripple.MyVolleySingleton;
import com.peldebex.tripple.R;
import com.peldebex.view.RoundedNetworkImageView;

public class FriendsAdapter extends BaseFilterRecyclerAdapter<Friend> {

    private ImageLoader mImageLoader;

    public FriendsAdapter(OnItemClickListener onItemClickListener) {
        super(onItemClickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (mImageLoader == null) {
            // Fetched once, from the context of the first parent a row is created for.
            mImageLoader = MyVolleySingleton.getInstance(viewGroup.getContext()).getImageLoader();
        }
        return new FriendViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_friend_item, viewGroup, false),
                onItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        FriendViewHolder friendViewHolder = (FriendViewHolder) viewHolder;
        friendViewHolder.onBind(getItem(i));
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId().hashCode();
    }

    public class FriendViewHolder extends BaseRecyclerViewHolder<Friend> {
        @InjectView(R.id.tv_friend_item_name)
        TextView tvFriendName;

        @InjectView(R.id.riv_friend_item_avatar)
        RoundedNetworkImageView rivFriendAvatar;

        @InjectView(R.id.iv_chat_one)
        ImageView ivChatOne;

        public FriendViewHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView, onItemClickListener);
            // Passing the holder works because it is a View.OnClickListener through its base
            // class.
            ivChatOne.setOnClickListener(this);
        }

        @Override
        public void onBind(Friend model) {
            super.onBind(model);
            if (model == null) {
                tvFriendName.setText("");
                // A null friend gets the placeholder drawable directly rather than through a URL.
                rivFriendAvatar.setImageResource(R.drawable.ic_profile_photo);
            } else {
                tvFriendName.setText(model.getFullNameWithSpace());
                if (model.getProfileImages() != null) {
                    // The placeholder is used both while the image loads and if loading fails.
                    rivFriendAvatar.setDefaultImageResId(R.drawable.ic_profile_photo);
                    rivFriendAvatar.setErrorImageResId(R.drawable.ic_profile_photo);
                    if (model.getProfileImages().length > 0) {
                        // Only the first image in the array is shown.
                        String url = model.getProfileImages()[0];
                        rivFriendAvatar.setImageUrl(url, MyVolleySingleton.getInstance(rivFriendAvatar.getContext()).getImageLoader());
                    }
                }
                // Without a URL the row drops the photo of the friend it was recycled from.
                if (model.getProfileImages() == null || model.getProfileImages().length == 0) {
                    rivFriendAvatar.setImageUrl(null, MyVolleySingleton.getInstance(rivFriendAvatar.getContext()).getImageLoader());
                }
            }
        }
    }
}
