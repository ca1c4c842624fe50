/*
 * Shows two lists of trips: a paged public feed and the user's own trips. Two buttons switch
 * between them, and their selected state is the only record of which list is active, so isFeed and
 * isMyTrips read it back. The feed loads page 1 on refresh and further pages through an
 * endless-scroll listener, which is detached while a request is in flight so a page is asked for
 * once. My Trips is fetched in one request. A new-trip push switches to My Trips and opens the
 * trip once it appears. mCurrentTrip serialises yes/no answers posted for a trip.
 */
package com.peldebex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peldebex.adapter.IOnItemListClickListener;
import com.peldebex.adapter.TripsAdapter;
import com.peldebex.helper.LogUtils;
import com.peldebex.helper.UiHelper;
import com.peldebex.model.PushTripReceive;
import com.peldebex.model.SuccessResponse;
import com.peldebex.model.Trip;
import com.peldebex.model.TripsResponse;
import com.peldebex.request.GetMyTripsRequest;
import com.peldebex.request.GetTripFeedsRequest;
import com.peldebex.request.PostJsonTripRespondRequest;
import com.peldebex.tripple.BaseActivity;
import com.peldebex.tripple.R;
import com.peldebex.view.EndlessListScrollListener;

import java.util.ArrayList;
import java.util.List;

public class TripsFragment extends BaseListSearchFragment implements View.OnClickListener, IOnItemListClickListener<Trip> {

    @InjectView(R.id.swipe_refresh_container)
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    @InjectView(R.id.progress_loading_more)
    protected ProgressBar mProgressLoadingMore;
    @InjectView(R.id.btn_trip_feed)
    protected Button mBtnFeed;
    @InjectView(R.id.btn_my_trips)
    protected Button mBtnMyTrips;
    @InjectView(R.id.screen_title)
    protected View mViewTitle;

    /**
     * Both adapters are built on the same empty list object in initData, and each is swapped into
     * the one list view by showFeedContent or showMyTripsContent.
     */
    private TripsAdapter mFeedAdapter;
    private TripsAdapter mMyTripsAdapter;

    /**
     * Last feed page loaded, as reported by the server. It is 0 until the first load and set to 1
     * as soon as a refresh is queued.
     */
    private int mCurrentFeedPage = 0;
    /**
     * Taken only from page-1 responses. Before the first response it is 0, so loadMore's check 0 <
     * 0 fails and no paging happens.
     */
    private int mTotalPages;
    /**
     * Trip whose yes/no answer is being posted. While non-null, further yes/no taps are ignored.
     */
    private Trip mCurrentTrip;
    /**
     * Trip id from a push, waiting to be opened. It is cleared only once a My Trips load contains
     * that trip.
     */
    private String mPushTripId;

    public TripsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ((BaseActivity) getActivity()).initCustomActionBar()
                .setTitle(R.string.trip_title)
                .setImageActionRight(R.drawable.ico_nav_add_selector, this);
        // initView and initData use views of this layout, so the content is set before they run.
        setContentView(inflater.inflate(R.layout.fragment_trips, container, false));
        initView();
        initData();

        return getContentView();
    }

    @Override
    protected void initView() {
        super.initView();

        mBtnFeed.setOnClickListener(this);
        mBtnMyTrips.setOnClickListener(this);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads whichever list is shown, judged by the selected button.
                if (isFeed())
                    loadTripFeeds();
                else
                    loadMyTrips();
            }
        });

        mLvContents.setDivider(null);
        mLvContents.setDrawingListUnderStickyHeader(true);
        mLvContents.setAreHeadersSticky(true);
    }

    @Override
    protected void initData() {
        final List<Trip> trips = new ArrayList<Trip>(0);
        mFeedAdapter = new TripsAdapter(getActivity(), trips, false, this);
        // The true flag is the only difference from the feed adapter.
        mMyTripsAdapter = new TripsAdapter(getActivity(), trips, true, this);

        // show the feed after 100ms, loading it if it is still empty
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                showFeedContent(mFeedAdapter.isEmpty());
            }
        }, 100);
    }

    /**
     * Selecting the feed button is what makes isFeed true. isLoadData is true only when the feed
     * adapter is empty, so switching back keeps pages already loaded. The search filter is pointed
     * at the feed adapter so searches act on the visible list.
     */
    private void showFeedContent(boolean isLoadData) {
        mBtnFeed.setSelected(true);
        mBtnMyTrips.setSelected(false);

        mLvContents.setOnScrollListener(onLoadMore);
        mLvContents.setAdapter(mFeedAdapter);
        if (isLoadData)
            loadTripFeeds();
        mFilter = mFeedAdapter.getFilter();
    }

    private void showMyTripsContent(boolean isLoadData) {
        mBtnFeed.setSelected(false);
        mBtnMyTrips.setSelected(true);

        // My Trips has no paging, so the endless-scroll listener is removed.
        mLvContents.setOnScrollListener(null);
        mLvContents.setAdapter(mMyTripsAdapter);
        if (isLoadData)
            loadMyTrips();

        mFilter = mMyTripsAdapter.getFilter();
    }

    /**
     * Both this and isMyTrips are false until showFeedContent first runs, 100ms after initData.
     */
    public boolean isFeed() {
        return mBtnFeed.isSelected();
    }

    public boolean isMyTrips() {
        return mBtnMyTrips.isSelected();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen closes an open search.
        mSearchBox.onSearchCancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws My Trips rows on return, without reloading them.
        if (isMyTrips())
            mMyTripsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one passed when opening add-trip and trip detail. -1 is
        // Activity.RESULT_OK. -1, 1 and 3 reload both lists from the server; 4 inserts the
        // returned trip locally without a request, or loads My Trips when not loaded yet.
        if (requestCode == UiHelper.REQUEST_CODE_DEFAULT) {
            if (resultCode == Activity.RESULT_OK
                    || resultCode == UiHelper.RESULT_FAV_STATE_CHANGED
                    || resultCode == UiHelper.RESULT_TRIP_DETAILS_CHANGED) {
                loadTripFeeds();
                loadMyTrips();
            } else if (resultCode == UiHelper.RESULT_TRIP_ADDED) {
                // The trip is added to the feed list too, whichever list is shown.
                mFeedAdapter.addNewTrip((Trip) data.getParcelableExtra("DATA_BUNDLE"));
                if (mMyTripsAdapter.isEmpty())
                    loadMyTrips();
                else
                    mMyTripsAdapter.addNewTrip((Trip) data.getParcelableExtra("DATA_BUNDLE"));
                // Only the adapter currently on screen is told to redraw.
                if (isFeed())
                    mFeedAdapter.notifyDataSetChanged();
                else
                    mMyTripsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void handleDataPush(Object data, int actionTag) {
        super.handleDataPush(data, actionTag);

        // The push forces a My Trips reload. The trip id is stored right after the request is
        // queued, and the response arrives later on the main thread, so the loadMyTrips listener
        // sees the id.
        if (actionTag == UiHelper.ACTION_TAG_PUSH_NOTIFY_NEW_TRIP && data instanceof PushTripReceive) {
            LogUtils.i("handleDataPush-open trip detail with data: " + data);
            showMyTripsContent(true);
            mPushTripId = ((PushTripReceive) data).getTripId();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_right_actionbar:
                // Opened with REQUEST_CODE_DEFAULT, so its result comes back through
                // onActivityResult.
                UiHelper.startAddTripFragmentActivity(this,
                        UiHelper.REQUEST_CODE_DEFAULT, null);
                break;
            case R.id.btn_trip_feed:
                // Switching tabs loads a list only if its adapter is still empty.
                showFeedContent(mFeedAdapter.isEmpty());
                break;
            case R.id.btn_my_trips:
                showMyTripsContent(mMyTripsAdapter.isEmpty());
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onSearchFocus() {
        super.onSearchFocus();
        // While searching, the title is hidden and paging and pull-to-refresh are off, so the
        // filtered list cannot trigger loads.
        mViewTitle.setVisibility(View.GONE);
        mLvContents.setOnScrollListener(null);
        mSwipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void onSearchLeave() {
        super.onSearchLeave();
        mViewTitle.setVisibility(View.VISIBLE);
        // This reattaches paging even in My Trips. If it fires there, loadMore takes its else
        // branch and removes itself.
        mLvContents.setOnScrollListener(onLoadMore);
        mSwipeRefreshLayout.setEnabled(true);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // A next page that failed turns paging back on, so a later scroll asks for it again.
        if (mProgressLoadingMore.getVisibility() == View.VISIBLE)
            mLvContents.setOnScrollListener(onLoadMore);
        // Any failed request clears both spinners.
        mSwipeRefreshLayout.setRefreshing(false);
        mProgressLoadingMore.setVisibility(View.GONE);
    }

    /*
      *---------------------------------------------------------------
      * FEED SCREEN
      * ---------------------------------------------------------------
     */

    EndlessListScrollListener onLoadMore = new EndlessListScrollListener(0, new Runnable() {
        @Override
        public void run() {
            // Runs when the list scrolls near its end.
            loadMore();
        }
    });

    /**
     * Requests page 1 through mTripFeedsListener. The spinner turns on only when the request was
     * queued. Paging stays off until the response turns it back on.
     */
    private void loadTripFeeds() {
        mProgressLoadingMore.setVisibility(View.GONE);
        boolean isLoading = addToVolleyRequestQueue(new GetTripFeedsRequest(
                getActivity(), this, mTripFeedsListener, 1));
        mSwipeRefreshLayout.setRefreshing(isLoading);
        if (isLoading) {
            mLvContents.setOnScrollListener(null);
            mCurrentFeedPage = 1;
        }
    }

    private void loadMore() {
        // Example: with page 2 loaded of 5, this requests page 3. The reply reports page 3, which
        // is not 5, so the listener is reattached. The reply for page 5 removes it for good. If
        // the request is not queued, the listener stays attached.
        if (isFeed() && mCurrentFeedPage < mTotalPages) {
            boolean isLoading = addToVolleyRequestQueue(new GetTripFeedsRequest(
                    getActivity(), this, new Response.Listener<TripsResponse>() {
                @Override
                public void onResponse(TripsResponse tripsResponse) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    mProgressLoadingMore.setVisibility(View.GONE);
                    mFeedAdapter.updateTripList(tripsResponse.getTrips(), true);
                    // The server's page number replaces the local counter. mTotalPages is left as
                    // the page-1 response set it.
                    mCurrentFeedPage = tripsResponse.getMeta().getPaginate().getCurrentPage();
                    if (mCurrentFeedPage == mTotalPages)
                        mLvContents.setOnScrollListener(null);
                    else
                        mLvContents.setOnScrollListener(onLoadMore);
                }
            }, mCurrentFeedPage + 1));
            if (isLoading) {
                mProgressLoadingMore.setVisibility(View.VISIBLE);
                mLvContents.setOnScrollListener(null);
            }
        } else {
            mLvContents.setOnScrollListener(null);
        }
    }

    Response.Listener<TripsResponse> mTripFeedsListener = new Response.Listener<TripsResponse>() {
        @Override
        public void onResponse(TripsResponse response) {
            mSwipeRefreshLayout.setRefreshing(false);
            mProgressLoadingMore.setVisibility(View.GONE);
            // Paging turns back on only when more pages exist. With 1 of 1, the listener stays off
            // after refresh.
            mCurrentFeedPage = response.getMeta().getPaginate().getCurrentPage();
            mTotalPages = response.getMeta().getPaginate().getTotalPages();
            if (mCurrentFeedPage < mTotalPages) {
                mLvContents.setOnScrollListener(onLoadMore);
            }

            // Clearing first makes a refresh replace the feed instead of adding to it.
            mFeedAdapter.clear();
            mFeedAdapter.updateTripList(response.getTrips(), true);

            // A push passed in the arguments is replayed once the feed has first loaded.
            Bundle bundle = getArguments();
            if (bundle != null) {
                int actionTag = bundle.getInt("ACTION_TAG", -1);
                if (actionTag != -1) {
                    Parcelable data = bundle.getParcelable("DATA_BUNDLE");
                    // A push is handled once, not on each later load of the feed.
                    bundle.remove("ACTION_TAG");
                    handleDataPush(data, actionTag);
                }
            }
        }
    };

    /*
     *---------------------------------------------------------------
     * MY TRIPS SCREEN
     * ---------------------------------------------------------------
    */

    private void loadMyTrips() {
        // One request, no paging. The refresh spinner shows only if the request was queued.
        boolean isLoading = addToVolleyRequestQueue(new GetMyTripsRequest(getActivity(), this,
                new Response.Listener<List<Trip>>() {
                    @Override
                    public void onResponse(List<Trip> trips) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        mMyTripsAdapter.clear();
                        mMyTripsAdapter.updateTripList(trips, true);
                        // A pending push trip is opened only while My Trips is shown.
                        if (isMyTrips() && !TextUtils.isEmpty(mPushTripId)) {
                            // The probe Trip holds only the id. It is found with contains and
                            // indexOf, then filled from the listed trip before the detail screen
                            // opens. If it is not found, the id is kept for a later load.
                            Trip selectedTrip = new Trip();
                            selectedTrip.setId(mPushTripId);
                            if (trips.contains(selectedTrip)) {
                                selectedTrip.update(trips.get(trips.indexOf(selectedTrip)));
                                UiHelper.startTripDetailFragmentActivity(TripsFragment.this,
                                        UiHelper.REQUEST_CODE_DEFAULT, selectedTrip, null);
                                mPushTripId = null;
                            }
                        }
                    }
                }));
        mSwipeRefreshLayout.setRefreshing(isLoading);
    }

    /*
     *---------------------------------------------------------------
     * ITEM CLICK
     * ---------------------------------------------------------------
     */
    @Override
    public void OnItemListClick(Trip model, View view, int position) {
        switch (view.getId()) {
            // Opened with request code 0, which onActivityResult ignores.
            case R.id.view_custom_avatar:
                UiHelper.startProfileFragmentActivity(this,
                        0, model.getUser());
                break;
            case R.id.iv_no:
                // Ignored while an earlier answer is still posting.
                if (mCurrentTrip == null)
                    respondCurrentTrip(model, false);
                break;
            case R.id.iv_yes:
                if (mCurrentTrip == null)
                    respondCurrentTrip(model, true);
                break;
            default:
                UiHelper.startTripDetailFragmentActivity(this,
                        UiHelper.REQUEST_CODE_DEFAULT, model, null);
                // Closes any open search as the detail screen opens.
                mSearchBox.onSearchCancel();
        }
    }

    /**
     * mCurrentTrip is set first because the request reads its id. It is cleared on success, on
     * error, or at once if the request was not queued, so the lock never stays held. On success,
     * only the My Trips list is updated, moving the trip to the past; the feed is left unchanged.
     */
    private void respondCurrentTrip(Trip model, boolean respond) {
        mCurrentTrip = model;
        boolean isLoading = addToVolleyRequestQueue(new PostJsonTripRespondRequest(getActivity(),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed answer lets the yes/no taps through again.
                        mCurrentTrip = null;
                        // Routes to the fragment's handler, which also clears the spinners.
                        TripsFragment.this.onErrorResponse(error);
                    }
                },
                new Response.Listener<SuccessResponse>() {
                    @Override
                    public void onResponse(SuccessResponse response) {
                        dismissLoadingDialog();
                        if (isMyTrips())
                            mMyTripsAdapter.updateAndMoveToPast(mCurrentTrip);
                        mCurrentTrip = null;
                    }
                }, mCurrentTrip.getId(), respond));
        if (isLoading)
            showLoadingDialog(R.string.saving);
        else
            mCurrentTrip = null;
    }
}
