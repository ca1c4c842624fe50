/*
 * Binds the ten views of the full flight-time layout into a FlightTimeViewFull. inject finds each
 * required view by resource id in source, casts it to the declared field type and assigns it to
 * target, while reset nulls the same ten fields. The string passed with each lookup names the
 * field, and it appears in the error if that view cannot be found or cast.
 */
package com.peldebex.view;

import android.view.View;

import butterknife.ButterKnife;

import com.peldebex.tripple.R;

public class FlightTimeViewFull$$ViewInjector<T extends FlightTimeViewFull> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Both date layouts are click targets in FlightTimeViewFull, and its setSelected dereferences
    // them, so that call can only run after this method has returned.
    view = finder.findRequiredView(source, R.id.layout_date_from, "field 'layoutDateFrom'");
    target.layoutDateFrom = finder.castView(view, R.id.layout_date_from, "field 'layoutDateFrom'");
    view = finder.findRequiredView(source, R.id.layout_date_to, "field 'layoutDateTo'");
    target.layoutDateTo = finder.castView(view, R.id.layout_date_to, "field 'layoutDateTo'");
    view = finder.findRequiredView(source, R.id.tv_flight_time_text_from, "field 'tvTimeFrom'");
    target.tvTimeFrom = finder.castView(view, R.id.tv_flight_time_text_from, "field 'tvTimeFrom'");
    view = finder.findRequiredView(source, R.id.tv_flight_time_text_to, "field 'tvTimeTo'");
    target.tvTimeTo = finder.castView(view, R.id.tv_flight_time_text_to, "field 'tvTimeTo'");
    view = finder.findRequiredView(source, R.id.tv_flight_day_from, "field 'tvFlightDayFrom'");
    target.tvFlightDayFrom = finder.castView(view, R.id.tv_flight_day_from, "field 'tvFlightDayFrom'");
    view = finder.findRequiredView(source, R.id.tv_flight_month_from, "field 'tvFlightMonthFrom'");
    target.tvFlightMonthFrom = finder.castView(view, R.id.tv_flight_month_from, "field 'tvFlightMonthFrom'");
    view = finder.findRequiredView(source, R.id.tv_flight_year_from, "field 'tvFlightYearFrom'");
    target.tvFlightYearFrom = finder.castView(view, R.id.tv_flight_year_from, "field 'tvFlightYearFrom'");
    view = finder.findRequiredView(source, R.id.tv_flight_day_to, "field 'tvFlightDayTo'");
    target.tvFlightDayTo = finder.castView(view, R.id.tv_flight_day_to, "field 'tvFlightDayTo'");
    view = finder.findRequiredView(source, R.id.tv_flight_month_to, "field 'tvFlightMonthTo'");
    target.tvFlightMonthTo = finder.castView(view, R.id.tv_flight_month_to, "field 'tvFlightMonthTo'");
    view = finder.findRequiredView(source, R.id.tv_flight_year_to, "field 'tvFlightYearTo'");
    target.tvFlightYearTo = finder.castView(view, R.id.tv_flight_year_to, "field 'tvFlightYearTo'");
  }

  /**
   * Nulling the fields drops the references to the layout's views. The view's setters and
   * clearData dereference these fields, so they cannot be called again until inject has run again.
   */
  @Override public void reset(T target) {
    target.layoutDateFrom = null;
    target.layoutDateTo = null;
    target.tvTimeFrom = null;
    target.tvTimeTo = null;
    target.tvFlightDayFrom = null;
    target.tvFlightMonthFrom = null;
    target.tvFlightYearFrom = null;
    target.tvFlightDayTo = null;
    target.tvFlightMonthTo = null;
    target.tvFlightYearTo = null;
  }
}
