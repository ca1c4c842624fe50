/*
 * Binds the footprint detail layout's seven views into the fragment's fields and clears them
 * again. inject looks up each required view by id, casts it to the field's type and assigns it;
 * reset nulls the same fields.
 */
package com.peldebex.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.peldebex.tripple.R;

public class FootprintDetailFragment$$ViewInjector<T extends com.peldebex.fragment.FootprintDetailFragment> implements ButterKnife.Injector<T> {
  /**
   * Each lookup fails with the quoted field name in its message if the source lacks that id, so a
   * layout missing any of these ids stops injection at that view.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_footprint_name, "field 'mTvName'");
    target.mTvName = finder.castView(view, R.id.tv_footprint_name, "field 'mTvName'");
    view = finder.findRequiredView(source, R.id.layout_footprint_city, "field 'mLayoutFootprintCity'");
    target.mLayoutFootprintCity = finder.castView(view, R.id.layout_footprint_city, "field 'mLayoutFootprintCity'");
    view = finder.findRequiredView(source, R.id.btn_footprint_select_city, "field 'mBtnSelectCity'");
    target.mBtnSelectCity = finder.castView(view, R.id.btn_footprint_select_city, "field 'mBtnSelectCity'");
    view = finder.findRequiredView(source, R.id.view_flight_time, "field 'mFlightTimeView'");
    target.mFlightTimeView = finder.castView(view, R.id.view_flight_time, "field 'mFlightTimeView'");
    view = finder.findRequiredView(source, R.id.image_1, "field 'mImg1'");
    target.mImg1 = finder.castView(view, R.id.image_1, "field 'mImg1'");
    view = finder.findRequiredView(source, R.id.image_2, "field 'mImg2'");
    target.mImg2 = finder.castView(view, R.id.image_2, "field 'mImg2'");
    view = finder.findRequiredView(source, R.id.image_3, "field 'mImg3'");
    target.mImg3 = finder.castView(view, R.id.image_3, "field 'mImg3'");
  }

  /**
   * Nulls exactly the seven fields inject assigns, so the fragment stops referencing those views.
   */
  @Override public void reset(T target) {
    target.mTvName = null;
    target.mLayoutFootprintCity = null;
    target.mBtnSelectCity = null;
    target.mFlightTimeView = null;
    target.mImg1 = null;
    target.mImg2 = null;
    target.mImg3 = null;
  }
}
