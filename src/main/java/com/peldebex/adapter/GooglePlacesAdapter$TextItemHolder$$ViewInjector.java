/*
 * Generated ButterKnife injector that looks up tv_item_content under the source and assigns it to
 * the holder's tvContent, and sets tvContent back to null on reset.
 */
package com.peldebex.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.peldebex.tripple.R;

public class GooglePlacesAdapter$TextItemHolder$$ViewInjector<T extends GooglePlacesAdapter.TextItemHolder> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_item_content, "field 'tvContent'");
        target.tvContent = finder.castView(view, R.id.tv_item_content, "field 'tvContent'");
    }

    @Override
    public void reset(T target) {
        target.tvContent = null;
    }
}
