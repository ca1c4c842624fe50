/*
 * Binds the avatar and delete icon of a trippler row by id into TripplerViewHolder's fields,
 * failing with an error naming the field if either is missing or of another type, and nulls both
 * fields on reset.
 */
package com.peldebex.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.peldebex.tripple.R;
import com.peldebex.view.CustomAvatar;

public class TripplerAdapter$TripplerViewHolder$$ViewInjector<T extends com.peldebex.adapter.TripplerAdapter.TripplerViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_custom_avatar, "field 'customAvatar'");
    target.customAvatar = finder.castView(view, R.id.view_custom_avatar, "field 'customAvatar'");
    view = finder.findRequiredView(source, R.id.iv_del, "field 'imgDel'");
    target.imgDel = finder.castView(view, R.id.iv_del, "field 'imgDel'");
  }

  @Override public void reset(T target) {
    target.customAvatar = null;
    target.imgDel = null;
  }
}
