/*
 * Binds the seven view fields of AddSuggestionFragment to views found by resource id in a source
 * object, and clears them again. inject looks up each view through the Finder and then casts it to
 * the field's type. The quoted field description travels with both calls so that a failure can
 * name the field. reset nulls the same seven fields, so the fragment stops holding views from a
 * discarded hierarchy.
 */
package com.peldebex.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.peldebex.tripple.R;

public class AddSuggestionFragment$$ViewInjector<T extends com.peldebex.fragment.AddSuggestionFragment> implements butterknife.ButterKnife.Injector<T> {
    @Override
    public void inject(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each required lookup raises an error that names the field when the id is absent. The
        // field is never left null silently.
        view = finder.findRequiredView(source, R.id.sv_add_suggestion_layout, "field 'mSvMainLayout'");
        target.mSvMainLayout = finder.castView(view, R.id.sv_add_suggestion_layout, "field 'mSvMainLayout'");
        view = finder.findRequiredView(source, R.id.actv_search_box, "field 'mSearchBox'");
        target.mSearchBox = finder.castView(view, R.id.actv_search_box, "field 'mSearchBox'");
        view = finder.findRequiredView(source, R.id.view_activities, "field 'mActivitiesView'");
        target.mActivitiesView = finder.castView(view, R.id.view_activities, "field 'mActivitiesView'");
        view = finder.findRequiredView(source, R.id.tv_add_suggestion_name_address, "field 'mTvPlace'");
        target.mTvPlace = finder.castView(view, R.id.tv_add_suggestion_name_address, "field 'mTvPlace'");
        view = finder.findRequiredView(source, R.id.iv_add_suggestion_transparent, "field 'mIvTransparent'");
        target.mIvTransparent = finder.castView(view, R.id.iv_add_suggestion_transparent, "field 'mIvTransparent'");
        view = finder.findRequiredView(source, R.id.layout_search_place_holder, "field 'mLayoutPlaceHolder'");
        target.mLayoutPlaceHolder = finder.castView(view, R.id.layout_search_place_holder, "field 'mLayoutPlaceHolder'");
        view = finder.findRequiredView(source, R.id.view_add_suggestion_description, "field 'mViewDescriptions'");
        target.mViewDescriptions = finder.castView(view, R.id.view_add_suggestion_description, "field 'mViewDescriptions'");
    }

    @Override
    public void reset(T target) {
        // These are the same fields that inject assigns. Any field added to inject needs a
        // matching line here.
        target.mSvMainLayout = null;
        target.mSearchBox = null;
        target.mActivitiesView = null;
        target.mTvPlace = null;
        target.mIvTransparent = null;
        target.mLayoutPlaceHolder = null;
        target.mViewDescriptions = null;
    }
}
