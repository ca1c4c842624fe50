/*
 * Binds the footer holder's no-suggestion layout into its layoutTripDetailsFooter field when the
 * holder calls ButterKnife.inject, and clears that field on reset.
 */
package com.peldebex.adapter;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.peldebex.tripple.R;

public class TripDetailsSuggestionsAdapter$TripDetailsFooterViewHolder$$ViewInjector<T extends com.peldebex.adapter.TripDetailsSuggestionsAdapter.TripDetailsFooterViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The lookup is required, so a footer layout without this id fails at inject time with an
    // error naming the field.
    view = finder.findRequiredView(source, R.id.layout_trip_details_no_suggestion, "field 'layoutTripDetailsFooter'");
    target.layoutTripDetailsFooter = finder.castView(view, R.id.layout_trip_details_no_suggestion, "field 'layoutTripDetailsFooter'");
  }

  @Override public void reset(T target) {
    target.layoutTripDetailsFooter = null;
  }
}
