/*
 * Binds a city row's single text view: inject finds the required view with the item-content id in
 * the source and sets the holder's tvContent, and reset sets that field back to null.
 */
package com.peldebex.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.peldebex.tripple.R;
import com.peldebex.view.CustomTextView;

public class CitiesAdapter$LocationItemHolder$$ViewInjector<T extends CitiesAdapter .LocationItemHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_item_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tv_item_content, "field 'tvContent'");
  }

  @Override public void reset(T target) {
    target.tvContent = null;
  }
}
