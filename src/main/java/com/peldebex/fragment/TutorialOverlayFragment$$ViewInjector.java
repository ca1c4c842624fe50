/*
 * Binds the tutorial overlay's pager and its page indicator by id onto a TutorialOverlayFragment,
 * casting each to its field type. reset nulls both. There is no parent binder to call.
 */
package com.peldebex.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.peldebex.tripple.R;
import com.peldebex.view.CustomOverlayViewPager;
import com.viewpagerindicator.CirclePageIndicator;

public class TutorialOverlayFragment$$ViewInjector<T extends TutorialOverlayFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.pager_tutorial_overlay, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.pager_tutorial_overlay, "field 'mPager'");
    view = finder.findRequiredView(source, R.id.indicator_tutorial, "field 'mIndicator'");
    target.mIndicator = finder.castView(view, R.id.indicator_tutorial, "field 'mIndicator'");
  }

  @Override public void reset(T target) {
    target.mPager = null;
    target.mIndicator = null;
  }
}
