/*
 * Binds the views of an inflated flight-time layout into the fields of a FlightTimeView. inject
 * looks up each view by its resource id in source, casts it to the field's type and stores it on
 * target, and reset sets the same six fields back to null.
 */
package com.peldebex.view;

import android.view.View;

import butterknife.ButterKnife;

import com.peldebex.tripple.R;

public class FlightTimeView$$ViewInjector<T extends FlightTimeView> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // vRoot is a plain View, so it is stored without the cast the other fields need. Every lookup
    // is required, so a missing id stops injection with an error that names the field.
    view = finder.findRequiredView(source, R.id.root_view, "field 'vRoot'");
    target.vRoot = view;
    view = finder.findRequiredView(source, R.id.img_plane, "field 'imgPlane'");
    target.imgPlane = finder.castView(view, R.id.img_plane, "field 'imgPlane'");
    view = finder.findRequiredView(source, R.id.tv_flight_time_text_from, "field 'tvTimeFrom'");
    target.tvTimeFrom = finder.castView(view, R.id.tv_flight_time_text_from, "field 'tvTimeFrom'");
    view = finder.findRequiredView(source, R.id.tv_flight_time_text_to, "field 'tvTimeTo'");
    target.tvTimeTo = finder.castView(view, R.id.tv_flight_time_text_to, "field 'tvTimeTo'");
    view = finder.findRequiredView(source, R.id.btn_flight_time_from, "field 'btnTimeFrom'");
    target.btnTimeFrom = finder.castView(view, R.id.btn_flight_time_from, "field 'btnTimeFrom'");
    view = finder.findRequiredView(source, R.id.btn_flight_time_to, "field 'btnTimeTo'");
    target.btnTimeTo = finder.castView(view, R.id.btn_flight_time_to, "field 'btnTimeTo'");
  }

  @Override public void reset(T target) {
    target.vRoot = null;
    target.imgPlane = null;
    target.tvTimeFrom = null;
    target.tvTimeTo = null;
    target.btnTimeFrom = null;
    target.btnTimeTo = null;
  }
}
