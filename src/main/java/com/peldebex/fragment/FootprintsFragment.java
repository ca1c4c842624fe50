/*
 * Shows one user's footprints in a sticky-header list and keeps it in step with the server page by
 * page. onCreateView sets up the action bar, then initView wires pull-to-refresh, and initData
 * builds the adapter, reads the user id from the arguments and schedules the first load. loadData
 * fetches page 1 and replaces the list; loadMore, driven by the endless scroll listener, fetches
 * the next page and appends it. The two response listeners and onErrorResponse share mCurrentPage,
 * mTotalPages and mModels, and attach or detach the scroll listener so scrolling queues no second
 * page request while one is pending.
 */
package com.peldebex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peldebex.adapter.FootprintAdapter;
import com.peldebex.adapter.OnItemClickListener;
import com.peldebex.helper.LogUtils;
import com.peldebex.helper.UiHelper;
import com.peldebex.model.Footprint;
import com.peldebex.model.FootprintResponse;
import com.peldebex.model.FootprintsResponse;
import com.peldebex.request.DeleteFootprintRequest;
import com.peldebex.request.GetUserFootprintsRequest;
import com.peldebex.tripple.BaseActivity;
import com.peldebex.tripple.R;
import com.peldebex.tripple.TrippleApplication;
import com.peldebex.view.CustomButton;
import com.peldebex.view.EndlessListScrollListener;
import com.peldebex.view.ListViewTouchListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FootprintsFragment extends BaseFragment implements
        View.OnClickListener, OnItemClickListener<Footprint> {
	/**
	 * Key looked up inside the FRAGMENT_PARAMS map of the arguments, not in the Bundle itself.
	 */
	public static final String USER_ID = "user_id";
	@InjectView(R.id.lv_footprints_content)
	protected StickyListHeadersListView mLvFootprints;
	@InjectView(R.id.progress_loading_more)
	protected ProgressBar mProgressLoadingMore;
	@InjectView(R.id.swipe_refresh_container)
	protected SwipeRefreshLayout mSwipeRefreshLayout;
	private FootprintAdapter mAdapter;
	/**
	 * Every footprint loaded so far across pages; a refresh replaces it, load-more appends to it
	 * and delete removes from it.
	 */
	private List<Footprint> mModels;
	/**
	 * Page numbers come from the response's paginate meta. mTotalPages stays 0 until a first page
	 * arrives, so after an early error the check 0 < 0 keeps the scroll listener off.
	 */
	private int mCurrentPage = 0;
	private int mTotalPages;
	private String userId;
	private ListViewTouchListener listViewTouchListener;
	/**
	 * Attached to the list only while more pages remain; its runnable calls loadMore.
	 */
	EndlessListScrollListener onLoadMore = new EndlessListScrollListener(0,
			new Runnable() {
				@Override
				public void run() {
					loadMore();
				}
			});

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		getParentCustomActionBar()
				.reset()
				.setTitle(R.string.foot_print_title)
				.setImageActionRight(R.drawable.ico_nav_add_selector, this)
				.setImageActionLeft(R.drawable.ico_arrow_left_black_selector,
						(BaseActivity) getActivity());

		// initView and initData run after the layout is set because both touch the list and the
		// refresh layout.
		setContentView(inflater.inflate(R.layout.fragment_footprints, container,
				false));
		initView();
		initData();
		return getContentView();
	}

	@Override
	protected void initView() {
		mLvFootprints.setDivider(null);
		mLvFootprints.setDrawingListUnderStickyHeader(true);
		mLvFootprints.setAreHeadersSticky(true);
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadData();
					}
				});
	}

	@Override
	protected void initData() {
		Bundle bundle = getArguments();
		mModels = new ArrayList<>();

		// Rows swipe open to reveal the delete area, ask_item_view_delete_width wide, only when
		// the footprint's owner equals the signed-in profile, so other users' footprints cannot be
		// swiped.
		listViewTouchListener = new ListViewTouchListener(
				mLvFootprints.getWrappedList(),
				new ListViewTouchListener.SwipeListener() {
					@Override
					public boolean canSwipe(int position) {
						return ((Footprint) mAdapter.getItem(position))
								.getUser()
								.equals(
										TrippleApplication.getUserProfile());
					}
				}, (int) getResources().getDimension(
						R.dimen.ask_item_view_delete_width),
				R.id.layout_footprint_slidable);

		mAdapter = new FootprintAdapter(getActivity(), listViewTouchListener,
				this);
		mLvFootprints.setAdapter(mAdapter);

		// Arguments are optional, but when present they must carry the params map; without a user
		// id no load is scheduled and the list stays empty until pulled to refresh.
		if (bundle != null) {
			if (bundle.getSerializable("FRAGMENT_PARAMS") == null) {
				throw new IllegalStateException(
						"User's Info must be included!");
			}
			HashMap<String, String> params = (HashMap) (bundle
					.getSerializable("FRAGMENT_PARAMS"));
			userId = params.get(USER_ID) != null ? params
					.get(USER_ID) : null;
		}
		if (userId != null) {
			// The first load is posted to run 100 ms later rather than inline, so it starts after
			// onCreateView has returned.
			mSwipeRefreshLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadData();
				}
			}, 100);
		}
		// The add button is shown only when TrippleApplication.isCurrentUser reports the viewed
		// user as the current one.
		getParentCustomActionBar()
				.getImgActionRight()
				.setVisibility(
						TrippleApplication.isCurrentUser(userId) ? View.VISIBLE
								: View.GONE);
	}

	/**
	 * Sorts the given list in place and hands it to the adapter; refresh and delete pass all of
	 * mModels, load-more passes only the new page.
	 */
	private void updateData(List<Footprint> footprints) {
		LogUtils.i("start models= " + mModels);
		// Newest start date first; footprints without a start date go last
		Collections.sort(footprints, new Comparator<Footprint>() {
			@Override
			public int compare(Footprint footPrint1, Footprint footPrint2) {
				// For start dates 100, 0 and 300 the order becomes 300, 100, 0.
				if (footPrint1.getStartDate() != 0
						&& footPrint2.getStartDate() != 0) {
					if (footPrint1.getStartDate() < footPrint2.getStartDate())
						return 1;
					else if (footPrint1.getStartDate() > footPrint2
							.getStartDate()) {
						return -1;
					} else {
						return 0;
					}
				} else if (footPrint1.getStartDate() != 0) {
					return -1;
				}
				return footPrint2.getStartDate() != 0 ? 1 : 0;
			}
		});
		LogUtils.i("sorted models= " + mModels);
		mAdapter.updateFootprintList(footprints);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the add button and a row tap open the detail screen with REQUEST_CODE_DEFAULT, so
		// an OK result from either reloads page 1.
		if (requestCode == UiHelper.REQUEST_CODE_DEFAULT
				&& resultCode == Activity.RESULT_OK) {
			loadData();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_right_actionbar:
			UiHelper.startFragmentActivityRightIn(this,
					FootprintDetailFragment.class,
					UiHelper.REQUEST_CODE_DEFAULT, null, null);
			break;
		}
	}

	/**
	 * Always requests page 1; the refresh spinner shows only when the request was actually queued.
	 */
	private void loadData() {
		boolean isLoading = addToVolleyRequestQueue(new GetUserFootprintsRequest(
				getActivity(), this, mFootprintsResponseListener, userId, 1));
		mSwipeRefreshLayout.setRefreshing(isLoading);
	}

	/**
	 * Removing the scroll listener while the next page loads stops further scrolling from queuing
	 * duplicate requests. The response and error listeners re-attach it.
	 */
	private void loadMore() {
		boolean isLoading = addToVolleyRequestQueue(new GetUserFootprintsRequest(
				getActivity(), this, mFootprintsLoadMoreResponseListener,
				userId, mCurrentPage + 1));
		if (isLoading) {
			mProgressLoadingMore.setVisibility(View.VISIBLE);
			mLvFootprints.setOnScrollListener(null);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		mSwipeRefreshLayout.setRefreshing(false);
		mProgressLoadingMore.setVisibility(View.GONE);
		// A failed page request re-attaches the listener that loadMore removed.
		if (mCurrentPage < mTotalPages) {
			mLvFootprints.setOnScrollListener(onLoadMore);
		}
	}

	Response.Listener<FootprintsResponse> mFootprintsResponseListener = new Response.Listener<FootprintsResponse>() {
		@Override
		public void onResponse(FootprintsResponse response) {
			mSwipeRefreshLayout.setRefreshing(false);
			mProgressLoadingMore.setVisibility(View.GONE);
			mCurrentPage = response.getMeta().getPaginate().getCurrentPage();
			mTotalPages = response.getMeta().getPaginate().getTotalPages();
			// Example: paginate page 1 of 3 attaches the scroll listener, while page 1 of 1 does
			// not attach it.
			if (mCurrentPage < mTotalPages) {
				mLvFootprints.setOnScrollListener(onLoadMore);
			}
			// A refresh discards the loaded pages: adapter and mModels are both emptied before
			// page 1 fills them again.
			mAdapter.clear();
			mModels.clear();
			mModels.addAll(response.getFootprints());
			updateData(mModels);
		}
	};

	Response.Listener<FootprintsResponse> mFootprintsLoadMoreResponseListener = new Response.Listener<FootprintsResponse>() {
		@Override
		public void onResponse(FootprintsResponse response) {
			mSwipeRefreshLayout.setRefreshing(false);
			mProgressLoadingMore.setVisibility(View.GONE);

			// mTotalPages keeps the value from the first page's response; reaching it, for example
			// page 3 of 3, detaches the scroll listener, and any earlier page re-attaches it.
			mCurrentPage = response.getMeta().getPaginate().getCurrentPage();
			mModels.addAll(response.getFootprints());
			updateData(response.getFootprints());
			if (mCurrentPage == mTotalPages) {
				mLvFootprints.setOnScrollListener(null);
			} else {
				mLvFootprints.setOnScrollListener(onLoadMore);
			}
		}
	};

	@Override
	public void onItemClick(View view, Footprint data, int position) {
		// A CustomButton in the row is the delete action: the request is sent and the row removed
		// locally at once, while the toast appears only on a successful response.
		if (view instanceof CustomButton){
			addToVolleyRequestQueue(new DeleteFootprintRequest(
					getActivity(),
					this,
					new Response.Listener<FootprintResponse>() {
						@Override
						public void onResponse(FootprintResponse response) {
							UiHelper.makeShortToast(getActivity(),getResources().getString(R.string.footprint_deleted));
						}
					}, data.getId()));
			// Removal relies on Footprint.equals; a fresh adapter is set so the list is rebuilt
			// from the remaining mModels.
			mModels.remove(data);
			mAdapter = new FootprintAdapter(getActivity(), listViewTouchListener,
					this);
			mLvFootprints.setAdapter(mAdapter);

			updateData(mModels);
		}else {
			UiHelper.startFragmentActivityRightIn(this,
					FootprintDetailFragment.class,
					UiHelper.REQUEST_CODE_DEFAULT, data, null);
		}
	}

}
