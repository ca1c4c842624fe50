/*
 * Provides the base for list screens with a search box. Typed text goes to whatever Filter a
 * subclass has stored in mFilter. The action bar hides while search has focus and returns when it
 * leaves. Tapping the grey overlay hides the overlay and cancels the search.
 */
package com.peldebex.fragment;

import android.view.View;
import android.widget.Filter;

import butterknife.InjectView;

import com.peldebex.tripple.R;
import com.peldebex.view.CustomSearchBox;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

abstract class BaseListSearchFragment extends BaseFragment implements
        CustomSearchBox.OnCustomSearchListener, View.OnClickListener {

    @InjectView(R.id.search_box_view)
    protected CustomSearchBox mSearchBox;

    @InjectView(R.id.lv_contents)
    protected StickyListHeadersListView mLvContents;

    @InjectView(R.id.search_box_grey_overlay)
    protected View mSearchGreyOverlay;

    protected Filter mFilter;

    @Override
    protected void initView() {
        // Runs only after the views are bound, since it wires listeners onto the injected search
        // box and overlay.
        super.initView();
        mSearchBox.setOnSearchTextChangeListener(this);
        mSearchBox.setSearchGreyOverlay(mSearchGreyOverlay);
        mSearchGreyOverlay.setOnClickListener(this);
    }

    @Override
    public void onSearchTextChange(String text) {
        // mFilter is never assigned in this class; a subclass must set it before the first text
        // change.
        mFilter.filter(text);
    }

    @Override
    public void onSearchFocus() {
        getActivity().getActionBar().hide();
    }

    @Override
    public void onSearchLeave() {
        getActivity().getActionBar().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_box_grey_overlay:
                mSearchGreyOverlay.setVisibility(View.GONE);
                mSearchBox.onSearchCancel();
                break;
        }
    }
}
