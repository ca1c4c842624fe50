/*
 * Binds five views of TripSuggestionDetailFragment's layout into its package-visible fields and
 * clears them again. inject looks each view up by id in the source and casts it to its field's
 * type. reset sets every field back to null.
 */
package com.peldebex.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.peldebex.tripple.R;
import com.peldebex.view.CustomAvatar;
import com.peldebex.view.CustomTextView;

public class TripSuggestionDetailFragment$$ViewInjector<T extends TripSuggestionDetailFragment> implements
    ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // ButterKnife's findRequiredView throws when the id is absent. The quoted description names
    // the field in that error, so a missing view in the layout fails at injection rather than
    // later.
    view = finder.findRequiredView(source, R.id.suggestion_niv_map, "field 'mNivMap'");
    target.mNivMap = finder.castView(view, R.id.suggestion_niv_map, "field 'mNivMap'");
    view = finder.findRequiredView(source, R.id.suggestion_tv_description, "field 'mTvDescription'");
    target.mTvDescription = finder.castView(view, R.id.suggestion_tv_description, "field 'mTvDescription'");
    view = finder.findRequiredView(source, R.id.layout_suggestion_item, "field 'mLayoutSuggestionItem'");
    // No castView here because the field is a plain View.
    target.mLayoutSuggestionItem = view;
    view = finder.findRequiredView(source, R.id.view_suggestion_avatar, "field 'customAvatar'");
    target.customAvatar = finder.castView(view, R.id.view_suggestion_avatar, "field 'customAvatar'");
    view = finder.findRequiredView(source, R.id.tv_suggestion_like, "field 'tvLike'");
    target.tvLike = finder.castView(view, R.id.tv_suggestion_like, "field 'tvLike'");
  }

  /**
   * Nulling the fields keeps the fragment from holding views after its view hierarchy is gone.
   */
  @Override public void reset(T target) {
    target.mNivMap = null;
    target.mTvDescription = null;
    target.mLayoutSuggestionItem = null;
    target.customAvatar = null;
    target.tvLike = null;
  }
}
