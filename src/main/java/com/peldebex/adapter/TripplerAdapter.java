/*
 * Lists user profiles in a RecyclerView, one row per user, each row showing the user's avatar and
 * a delete icon. Each row holder registers itself as the click listener for the avatar and the
 * icon, and its base class receives the listener passed to the adapter. The delete icon is hidden
 * for the current user and for the trip creator.
 */
package com.peldebex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.InjectView;

import com.peldebex.fragment.TripCreationFragment;
import com.peldebex.model.UserProfileShort;
import com.peldebex.tripple.R;
import com.peldebex.tripple.TrippleApplication;
import com.peldebex.view.CustomAvatar;

public class TripplerAdapter extends BaseFilterRecyclerAdapter<UserProfileShort> {

  public TripplerAdapter(OnItemClickListener listener) {
    super(listener);
  }

  /**
   * Row ids come from the hashCode of the user's id, so getId must not return null for any listed
   * user.
   */
  public long getItemId(int position) {
    return getItem(position).getId().hashCode();
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_trippler_item, parent, false);
    return new TripplerViewHolder(view, onItemClickListener);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder trippleViewHolder, int position) {
    TripplerViewHolder holder = (TripplerViewHolder) trippleViewHolder;
    holder.onBind(getItem(position));
  }

  protected class TripplerViewHolder extends BaseRecyclerViewHolder<UserProfileShort> {

    @InjectView(R.id.view_custom_avatar)
    protected CustomAvatar customAvatar;
    @InjectView(R.id.iv_del)
    protected ImageView imgDel;

    public TripplerViewHolder(View view, OnItemClickListener onItemClickListener) {
      super(view, onItemClickListener);
    }

    public void initView() {
      super.initView();
      customAvatar.setOnClickListener(this);
      imgDel.setOnClickListener(this);
    }

    public void onBind(UserProfileShort user) {
      super.onBind(user);

      if (user == null) {
        customAvatar.clearData();
        imgDel.setVisibility(View.GONE);
      } else {
        customAvatar.updateData(user);
        // Example: the signed-in user, or the trip's creator, gets GONE; any other listed user
        // gets VISIBLE.
        imgDel.setVisibility(!TrippleApplication.isCurrentUser(user.getId()) && !TripCreationFragment.isTripCreator(user) ? View.VISIBLE : View.GONE);
      }
    }

  }

}
