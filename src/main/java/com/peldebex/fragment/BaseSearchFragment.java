/*
 * Shared base for search screens that filter a list as the user types. initView runs after the
 * search box, list and grey overlay are injected, and routes the box's text, focus and leave
 * events back to this fragment. Each text change goes to mFilter, which no code here assigns, so a
 * subclass must set it before typing starts. Focus hides the host's action bar and leaving shows
 * it again. A tap on the overlay hides it and cancels the search.
 */
package com.peldebex.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Filter;

import butterknife.InjectView;

import com.peldebex.tripple.R;
import com.peldebex.view.CustomSearchBox;

abstract class BaseSearchFragment extends BaseFragment implements
		CustomSearchBox.OnCustomSearchListener, View.OnClickListener {
	@InjectView(R.id.search_box_view)
	protected CustomSearchBox mSearchBox;

	@InjectView(R.id.search_box_recycler_view)
	protected RecyclerView mRecyclerView;

	protected Filter mFilter;
	
	@InjectView(R.id.search_box_grey_overlay)
	protected View mSearchGreyOverlay;

	@Override
	protected void initView() {
		super.initView();

		// set up the search components
		mSearchBox.setOnSearchTextChangeListener(this);
		mSearchBox.setSearchGreyOverlay(mSearchGreyOverlay);
		
		// The list's own size is fixed regardless of adapter changes, and the layout manager
		// stacks rows vertically.
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		mSearchGreyOverlay.setOnClickListener(this);
	}

	@Override
	public void onSearchTextChange(String keywords) {
		mFilter.filter(keywords);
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
			// The overlay is the only view registered with this listener here, so other ids fall
			// through and do nothing.
			case R.id.search_box_grey_overlay:
				mSearchGreyOverlay.setVisibility(View.GONE);
				mSearchBox.onSearchCancel();
				break;
		}
	}
}
