/*
 * Shows a question screen with two tabs over one recycler view: a paged feed, and an archive of
 * the user's own and favourite questions. Switching tabs swaps the adapter, the search filter and
 * the sticky-header decoration. The selected state of the two tab buttons is the only record of
 * which tab is active. Feed pages are fetched in turn: a refresh asks for page 1, each response
 * stores the next page number, and the scroll listener requests that page while it is above 1.
 * Activity results, pushes and delete responses keep both lists in step.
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
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eowise.recyclerview.stickyheaders.StickyHeadersBuilder;
import com.eowise.recyclerview.stickyheaders.StickyHeadersItemDecoration;
import com.peldebex.adapter.AskArchiveAdapter;
import com.peldebex.adapter.AskQuestionsAdapter;
import com.peldebex.adapter.BlackHeaderAdapter;
import com.peldebex.adapter.OnItemClickListener;
import com.peldebex.helper.UiHelper;
import com.peldebex.helper.Utils;
import com.peldebex.model.Question;
import com.peldebex.model.QuestionsResponse;
import com.peldebex.request.DeleteQuestionRequest;
import com.peldebex.request.GetMyFavQuestionsRequest;
import com.peldebex.request.GetMyQuestionsRequest;
import com.peldebex.request.GetQuestionsRequest;
import com.peldebex.tripple.BaseActivity;
import com.peldebex.tripple.R;
import com.peldebex.tripple.TrippleApplication;
import com.peldebex.view.EndlessScrollListener;
import com.peldebex.view.SwipableRecyclerViewTouchListener;

import java.util.List;

/**
 * Handles clicks on the tab buttons and the action bar button, and receives row clicks through
 * onItemClick.
 */
public class AskFragment extends BaseSearchFragment implements
        View.OnClickListener, OnItemClickListener<Question> {

    @InjectView(R.id.btn_ask_archive)
    protected Button mBtnArchive;

    @InjectView(R.id.btn_ask_feed)
    protected Button mBtnFeed;

    @InjectView(R.id.screen_title)
    protected View mViewTitle;

    @InjectView(R.id.swipe_refresh_container)
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    @InjectView(R.id.progress_loading_more)
    protected ProgressBar mProgressLoadingMore;

    private AskQuestionsAdapter mFeedAdapter;
    private AskArchiveAdapter mArchiveAdapter;
    private BlackHeaderAdapter mBlackHeaderAdapter;
    /**
     * Null until the archive tab is first shown; it is replaced each time the archive headers are
     * rebuilt.
     */
    private StickyHeadersItemDecoration mStickyHeadersItemDecoration;
    /**
     * Question whose delete request is pending; the delete response is matched against its id.
     */
    private Question mSelectedModel;
    /**
     * Next feed page to request. loadFeedData sets it to 1, each page response overwrites it with
     * the server's next page, and an empty page sets it to 0. loadMore runs only while it is above
     * 1, so both 0 and 1 stop paging.
     */
    private int mCurrentFeedPage = 0;

    /**
     * One shared scroll listener. It is detached when a feed request is queued and reattached when
     * a response or error arrives, so scrolling during a request does not call loadMore again.
     */
    EndlessScrollListener onLoadMore = new EndlessScrollListener(0, new Runnable() {
        @Override
        public void run() {
            loadMore();
        }
    });

    /**
     * Given to the archive adapter at construction; when run, it rebuilds the sticky headers from
     * that adapter's current models.
     */
    Runnable onArchiveSearchDataChanged = new Runnable() {
        @Override
        public void run() {
            buildRecyclerViewHeaderDecoration();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ((BaseActivity) getActivity()).initCustomActionBar()
                             .setTitle(R.string.ask_title)
                             .setImageActionRight(R.drawable.ico_nav_add_selector, this);
        // Must come before initView, because it binds the views that initView and showFeedContent
        // use.
        setContentView(inflater.inflate(R.layout.fragment_ask, container, false));
        initView();
        // Opens on the feed tab without loading, so the only initial load is the delayed one
        // below.
        showFeedContent(false);
        // May dispatch a pushed action from the arguments after the feed tab is set, for example
        // switching to the archive on a new-answer push.
        initData();
        // Posting through the refresh layout runs the first feed load 100 ms later, after
        // onCreateView has returned the view.
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadFeedData();
            }
        }, 100);
        return getContentView();
    }

    @Override
    protected void initView() {
        super.initView();
        mBtnFeed.setOnClickListener(this);
        mBtnArchive.setOnClickListener(this);
        // Pull-to-refresh reloads whichever tab is active; onSearchLeave installs an identical
        // listener after search has removed it.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isFeed()) {
                    loadFeedData();
                } else {
                    loadArchiveData();
                }
            }
        });
        // Create RecyclerView Adapter
        mFeedAdapter = new AskQuestionsAdapter(this);
        mArchiveAdapter = new AskArchiveAdapter(this, onArchiveSearchDataChanged);
        mBlackHeaderAdapter = new BlackHeaderAdapter();

        // Initialize RecyclerView Listener
        SwipableRecyclerViewTouchListener swipeTouchListener =
                new SwipableRecyclerViewTouchListener(mRecyclerView,
                        new SwipableRecyclerViewTouchListener.SwipeListener() {
                            @Override
                            public boolean canSwipe(int position) {
                                Question model = ((AskQuestionsAdapter) mRecyclerView.getAdapter()).getItem(position);
                                return TrippleApplication.isCurrentUser(model.getPoster().getId());
                            }
                        }, (int) getResources().getDimension(R.dimen.ask_item_view_delete_width),
                        R.id.view_slidable);
        mRecyclerView.addOnItemTouchListener(swipeTouchListener);
    }

    /**
     * Switches to the feed tab: marks the buttons, drops any archive header decoration, attaches
     * the feed adapter and points search at its filter. isLoadData asks for a fresh load, for
     * example when the tab is opened while the feed is empty.
     */
    private void showFeedContent(boolean isLoadData) {
        mBtnFeed.setSelected(true);
        mBtnArchive.setSelected(false);
        mRecyclerView.removeItemDecoration(mStickyHeadersItemDecoration);
        mRecyclerView.setAdapter(mFeedAdapter);
        mFilter = mFeedAdapter.getFilter();
        if (isLoadData) {
            loadFeedData();
        }
        // Reattached after any load started above, even though loadFeedData detaches it. loadMore
        // still does nothing meanwhile, because loadFeedData has set the page to 1.
        mRecyclerView.setOnScrollListener(onLoadMore);
    }

    /**
     * Switches to the archive tab. The adapter and filter swap happens inside
     * buildRecyclerViewHeaderDecoration. The feed scroll listener stays attached, but loadMore
     * ignores it while the archive is selected.
     */
    private void showArchiveContent(boolean isLoadData) {
        mBtnFeed.setSelected(false);
        mBtnArchive.setSelected(true);
        buildRecyclerViewHeaderDecoration();
        if (isLoadData) {
            loadArchiveData();
        }
    }

    /**
     * Each show method selects exactly one of the two buttons, so isFeed and isArchive are
     * opposites.
     */
    public boolean isFeed() {
        return mBtnFeed.isSelected();
    }

    public boolean isArchive() {
        return mBtnArchive.isSelected();
    }

    /**
     * Rebuilds the sticky headers from the archive models. The old decoration is removed before
     * the new one is added, so headers are not drawn twice. It also attaches the archive adapter
     * and filter, so calling it while the feed is visible would switch the list to the archive.
     */
    private void buildRecyclerViewHeaderDecoration() {
        mBlackHeaderAdapter.setHeaders(mArchiveAdapter.getModels());
        mRecyclerView.removeItemDecoration(mStickyHeadersItemDecoration);
        mStickyHeadersItemDecoration = new StickyHeadersBuilder()
                .setAdapter(mArchiveAdapter)
                .setRecyclerView(mRecyclerView)
                .setStickyHeadersAdapter(mBlackHeaderAdapter)
                .build();
        mFilter = mArchiveAdapter.getFilter();
        mRecyclerView.addItemDecoration(mStickyHeadersItemDecoration);
        mRecyclerView.setAdapter(mArchiveAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends search mode as the screen pauses; the base class has already cancelled pending
        // requests.
        mSearchBox.onSearchCancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the archive rows are redrawn on resume; the feed list is left as it is.
        if (isArchive()) {
            mArchiveAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to screens this fragment started with REQUEST_CODE_DEFAULT, which are the
        // question detail and new question screens.
        if (requestCode == UiHelper.REQUEST_CODE_DEFAULT) {
            if (resultCode == Activity.RESULT_OK ||
                    resultCode == UiHelper.RESULT_FAV_STATE_CHANGED) {
                // A plain OK or a favourite change may alter either list, so both tabs are fetched
                // again.
                loadFeedData();
                loadArchiveData();
            } else if (resultCode == UiHelper.RESULT_ANSWERED_CHANGED) {
                // An answered change patches the returned question into both lists in place, with
                // no network call. The question arrives under the same DATA_BUNDLE key used for
                // pushed data.
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    Question model = bundle.getParcelable("DATA_BUNDLE");
                    notifyItemChanged(model);
                }
            }
        }
    }

    /**
     * Applies the updated question to whichever list holds it and redraws both adapters either
     * way.
     */
    private void notifyItemChanged(Question model) {
        findAndUpdateQuestionInList(mFeedAdapter.getModels(), model);
        mFeedAdapter.notifyDataSetChanged();
        findAndUpdateQuestionInList(mArchiveAdapter.getModels(), model);
        mArchiveAdapter.notifyDataSetChanged();
    }

    /**
     * Linear search by id. Calls update on the first match, so the object already in the list is
     * changed rather than replaced. Returns false when no id matches.
     */
    private boolean findAndUpdateQuestionInList(List<Question> models, Question question) {
        boolean found = false;
        for (Question model : models) {
            if (model.getId().equals(question.getId())) {
                model.update(question);
                found = true;
                break;
            }
        }
        return found;
    }

    @Override
    public void handleDataPush(Object data, int actionTag) {
        super.handleDataPush(data, actionTag);
        // A new-answer push with a payload switches to the archive and reloads it; other tags stop
        // at the base class.
        switch (actionTag) {
            case UiHelper.ACTION_TAG_PUSH_NOTIFY_NEW_ANSWER:
                if (data != null) {
                    showArchiveContent(true);
                }
                break;
        }
    }

    @Override
    public void onItemClick(View v, Question data, int position) {
        // A null item is resolved from the active tab's adapter by position.
        if (data == null) {
            if (isFeed()) {
                data = mFeedAdapter.getItem(position);
            } else {
                data = mArchiveAdapter.getItem(position);
            }
        }
        // The clicked view chooses the action: the delete button deletes, the avatar opens the
        // poster's profile, and any other view opens the question detail. That detail result comes
        // back to onActivityResult.
        switch (v.getId()) {
            case R.id.btn_question_delete:
                deleteQuestion(data);
                break;
            case R.id.view_custom_avatar:
                UiHelper.startProfileFragmentActivity(this, 0, data.getPoster());
                break;
            default:
                UiHelper.startFragmentActivityRightIn(
                        this, QuestionDetailFragment.class, UiHelper.REQUEST_CODE_DEFAULT, data, null);
                mSearchBox.onSearchCancel();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right_actionbar:
                newQuestion();
                break;
            case R.id.btn_ask_feed:
                // A tab is fetched only if its adapter is empty. Returning to a feed that already
                // holds 20 questions just shows them with no request.
                showFeedContent(mFeedAdapter.isEmpty());
                break;
            case R.id.btn_ask_archive:
                showArchiveContent(mArchiveAdapter.isEmpty());
                break;
            default:
                // Ids not handled here go to the parent's click handling.
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onSearchFocus() {
        super.onSearchFocus();
        // While searching, pull-to-refresh is turned off by removing its listener and the title is
        // hidden; onSearchLeave restores both.
        mSwipeRefreshLayout.setOnRefreshListener(null);
        mViewTitle.setVisibility(View.GONE);
    }

    @Override
    public void onSearchLeave() {
        super.onSearchLeave();
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isFeed()) {
                    loadFeedData();
                } else {
                    loadArchiveData();
                }
            }
        });
        mViewTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads the feed from page 1 and hides the load-more progress. The spinner follows whether
     * the queue accepted the request. Only then is paging detached and the page reset to 1,
     * keeping loadMore idle until the response supplies the real next page.
     */
    private void loadFeedData() {
        mProgressLoadingMore.setVisibility(View.GONE);
        boolean isLoading =
                addToVolleyRequestQueue(new GetQuestionsRequest(getActivity(), this, feedRefreshResponseListener, 1));
        mSwipeRefreshLayout.setRefreshing(isLoading);
        if (isLoading) {
            mRecyclerView.setOnScrollListener(null);
            mCurrentFeedPage = 1;
        }
    }

    /**
     * Fetches mCurrentFeedPage, and only on the feed tab. After a refresh that reported next page
     * 2, scrolling to the end fetches page 2. A value of 0 (an empty page came back) or 1 (a
     * refresh is running) does nothing.
     */
    private void loadMore() {
        if (isFeed() && mCurrentFeedPage > 1) {
            boolean isLoading =
                    addToVolleyRequestQueue(new GetQuestionsRequest(getActivity(), this,
                            feedLoadMoreResponseListener, mCurrentFeedPage));
            if (isLoading) {
                mProgressLoadingMore.setVisibility(View.VISIBLE);
                mRecyclerView.setOnScrollListener(null);
            }
        }
    }

    /**
     * Queues the user's own questions and favourite questions together; each response fills one
     * half of the archive adapter separately.
     */
    private void loadArchiveData() {
        boolean isLoading = addToVolleyRequestQueue(
                new GetMyQuestionsRequest(getActivity(), this, myQuestionResponseListener),
                new GetMyFavQuestionsRequest(getActivity(), this, myFavQuestionResponseListener));
        mSwipeRefreshLayout.setRefreshing(isLoading);
    }

    private void newQuestion() {
        UiHelper.startNewQuestionFragmentActivity(this, UiHelper.REQUEST_CODE_DEFAULT);
    }

    private void deleteQuestion(Question model) {
        // Remembered so the response can be matched by id. The blocking dialog appears only if the
        // request was queued, and the response or error handler dismisses it.
        mSelectedModel = model;
        boolean isLoading =
                addToVolleyRequestQueue(
                        new DeleteQuestionRequest(getActivity(), this, deleteQuestionResponseListener, model.getId()));
        if (isLoading) {
            showLoadingDialog();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The base handler dismisses the loading dialog and reports the error before the list
        // state is reset.
        super.onErrorResponse(error);
        // Any failed request, whether refresh, load more, archive or delete, resets both progress
        // indicators and reattaches paging, which stays inert until a next page above 1 is known.
        mSwipeRefreshLayout.setRefreshing(false);
        mProgressLoadingMore.setVisibility(View.GONE);
        mRecyclerView.setOnScrollListener(onLoadMore);
    }

    /*---------------------------------
     *  Volley Response Listener - Feed
     --------------------------------*/
    private Response.Listener<QuestionsResponse> feedRefreshResponseListener =
            new Response.Listener<QuestionsResponse>() {

                @Override
                public void onResponse(QuestionsResponse response) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    mProgressLoadingMore.setVisibility(View.GONE);
                    // A next page of 2 here lets the next scroll to the end call loadMore for page
                    // 2.
                    mCurrentFeedPage = response.getMeta().getPaginate().getNextPage();
                    mRecyclerView.setOnScrollListener(onLoadMore);
                    // Replaces the whole feed with the first page rather than appending.
                    mFeedAdapter.setModelsAndNotify(response.getQuestions());
                }
            };

    private Response.Listener<QuestionsResponse> feedLoadMoreResponseListener =
            new Response.Listener<QuestionsResponse>() {

                @Override
                public void onResponse(QuestionsResponse response) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    mProgressLoadingMore.setVisibility(View.GONE);
                    // An empty page ends paging: page 0 fails loadMore's check and the listener is
                    // removed until the next refresh or error reattaches it.
                    if (Utils.isEmpty(response.getQuestions())) {
                        mCurrentFeedPage = 0;
                        mRecyclerView.setOnScrollListener(null);
                    } else {
                        mCurrentFeedPage = response.getMeta().getPaginate().getNextPage();
                        // New rows are appended to the adapter's own list and it is redrawn, then
                        // the search filter is taken again from the adapter.
                        mFeedAdapter.getModels().addAll(response.getQuestions());
                        mFeedAdapter.notifyDataSetChanged();
                        mRecyclerView.setOnScrollListener(onLoadMore);
                        mFilter = mFeedAdapter.getFilter();
                    }
                }
            };


    /*---------------------------------
     *  Volley Response Listener
     --------------------------------*/
    private Response.Listener<List<Question>> myQuestionResponseListener =
            new Response.Listener<List<Question>>() {

                @Override
                public void onResponse(List<Question> response) {
                    // Either archive response clears the spinner, so it stops when the first of
                    // the two arrives.
                    mSwipeRefreshLayout.setRefreshing(false);
                    mArchiveAdapter.setMyQuestionsAndNotify(response);
                    // Headers are rebuilt only while the archive is shown, because rebuilding also
                    // attaches the archive adapter.
                    if (isArchive()) {
                        buildRecyclerViewHeaderDecoration();
                    }
                }
            };

    private Response.Listener<List<Question>> myFavQuestionResponseListener =
            new Response.Listener<List<Question>>() {

                @Override
                public void onResponse(List<Question> response) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    // Fills the favourites half of the archive, with the same spinner and header
                    // handling as the own-questions listener.
                    mArchiveAdapter.setMyFavQuestionsAndNotify(response);
                    if (isArchive()) {
                        buildRecyclerViewHeaderDecoration();
                    }
                }
            };

    private Response.Listener<Question> deleteQuestionResponseListener =
            new Response.Listener<Question>() {

                @Override
                public void onResponse(Question response) {
                    dismissLoadingDialog();
                    // Acts only when the returned id matches the pending question.
                    if (mSelectedModel.getId().equals(response.getId())) {
                        // The row is removed from the tab on screen, and the other tab is fetched
                        // again since it may list the same question. The archive path rebuilds the
                        // headers to match the remaining rows.
                        if (isFeed()) {
                            int position = mFeedAdapter.getModels().indexOf(mSelectedModel);
                            mFeedAdapter.getModels().remove(mSelectedModel);
                            mFeedAdapter.notifyItemRemoved(position);
                            mFeedAdapter.notifyDataSetChanged();
                            loadArchiveData();
                        } else {
                            int position = mArchiveAdapter.getModels().indexOf(mSelectedModel);
                            mArchiveAdapter.getModels().remove(mSelectedModel);
                            mArchiveAdapter.notifyItemRemoved(position);
                            buildRecyclerViewHeaderDecoration();
                            loadFeedData();
                        }
                        // Cleared only on a match, so a response for another id leaves the pending
                        // question in place.
                        mSelectedModel = null;
                    }
                }
            };

}
