/*
 * Binds the four on-boarding page views declared in OnBoardingPageFragment to their layout ids,
 * and clears them again. ButterKnife drives it: inject fills the target's fields from the inflated
 * view, and reset nulls them.
 */
package com.peldebex.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.peldebex.tripple.R;

public class OnBoardingPageFragment$$ViewInjector<T extends OnBoardingPageFragment> implements ButterKnife.Injector<T> {
  /**
   * Each view is looked up as required, so a missing id fails at once with a message naming the
   * field. castView then types it to the field's declared class.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.onboarding_bg, "field 'imgBg'");
    target.imgBg = finder.castView(view, R.id.onboarding_bg, "field 'imgBg'");
    view = finder.findRequiredView(source, R.id.onboarding_icon, "field 'imgIcon'");
    target.imgIcon = finder.castView(view, R.id.onboarding_icon, "field 'imgIcon'");
    view = finder.findRequiredView(source, R.id.onboarding_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.onboarding_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.onboarding_description, "field 'tvDesc'");
    target.tvDesc = finder.castView(view, R.id.onboarding_description, "field 'tvDesc'");
  }

  /**
   * Drops the four view references so the fragment no longer holds views from a destroyed layout.
   */
  @Override public void reset(T target) {
    target.imgBg = null;
    target.imgIcon = null;
    target.tvTitle = null;
    target.tvDesc = null;
  }
}
