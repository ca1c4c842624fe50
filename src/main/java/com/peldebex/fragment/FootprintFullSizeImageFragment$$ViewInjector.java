/*
 * Binds the full-size image view into FootprintFullSizeImageFragment and nulls it again in reset.
 */
package com.peldebex.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.peldebex.tripple.R;

public class FootprintFullSizeImageFragment$$ViewInjector<T extends com.peldebex.fragment.FootprintFullSizeImageFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_footprint_full_image, "field 'ivFullImage'");
    // Fails with the quoted field name if the layout has no view with this id or it is not the
    // field's type.
    target.ivFullImage = finder.castView(view, R.id.iv_footprint_full_image, "field 'ivFullImage'");
  }

  @Override public void reset(T target) {
    target.ivFullImage = null;
  }
}
