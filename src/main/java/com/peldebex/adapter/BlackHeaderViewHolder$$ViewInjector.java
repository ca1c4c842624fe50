/*
 * Binds the section title TextView of a BlackHeaderViewHolder by id, failing with the field
 * description if the id is missing, and nulls it again in reset.
 */
package com.peldebex.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.peldebex.tripple.R;

public class BlackHeaderViewHolder$$ViewInjector<T extends BlackHeaderViewHolder>
        implements ButterKnife.Injector<T> {

    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_section_title, "field 'title'");
        target.title = finder.castView(view, R.id.tv_section_title, "field 'title'");
    }

    @Override
    public void reset(T target) {
        target.title = null;
    }
}
