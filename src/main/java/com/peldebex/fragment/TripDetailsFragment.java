/*
 * Shows one trip's suggestions and, for users in the trip's tagged list, a to-do tab, with one
 * RecyclerView adapter switched between the two lists. The trip comes either whole from the
 * arguments or by id through loadTrip, after which loadData fetches suggestions and, for tagged
 * users, favourites. The shared state is the suggestion list held in mSelf and mFavSuggestions.
 * Network replies, child-screen results and click and swipe handlers change these lists and then
 * notify the adapter. The selected tab button decides which list a new or edited item goes to, and
 * many handlers read mSelf without a null check, so they expect a trip to have loaded.
 */
package com.peldebex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peldebex.adapter.OnItemClickListener;
import com.peldebex.adapter.TripDetailsSuggestionsAdapter;
import com.peldebex.helper.ConstantHelper;
import com.peldebex.helper.FbHelper;
import com.peldebex.helper.LogUtils;
import com.peldebex.helper.MessageDialogHelper;
import com.peldebex.helper.UiHelper;
import com.peldebex.helper.Utils;
import com.peldebex.model.Flag;
import com.peldebex.model.LikeStateResponse;
import com.peldebex.model.Trip;
import com.peldebex.model.TripSuggestion;
import com.peldebex.request.DeleteSuggestionRequest;
import com.peldebex.request.FlagTripSuggestionRequest;
import com.peldebex.request.GetTripFavSuggestionsRequest;
import com.peldebex.request.GetTripRequest;
import com.peldebex.request.GetTripSuggestionsRequest;
import com.peldebex.request.PostJsonSuggestionLikeRequest;
import com.peldebex.tripple.R;
import com.peldebex.tripple.TrippleApplication;
import com.peldebex.view.SwipableRecyclerViewTouchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TripDetailsFragment extends BaseFragment implements View.OnClickListener, OnItemClickListener<TripSuggestion>, MessageDialogHelper.OnCloseDialogListener {
    /**
     * The three request codes tell apart the child screens handled in onActivityResult;
     * DELETE_TODO_SUGGESTION_RESULT_CODE is the result code compared against when the suggestion
     * detail screen returns.
     */
    private static final int OPEN_SUGGESTION_REQUEST_CODE = 10013;
    private static final int NEW_SUGGESTION_REQUEST_CODE = 10011;
    private static final int EDIT_TRIP_REQUEST_CODE = 10012;
    public static final int DELETE_TODO_SUGGESTION_RESULT_CODE = 111;
    @InjectView(R.id.btn_trips_suggestions)
    protected Button mBtnSuggestions;

    @InjectView(R.id.btn_trips_to_do)
    protected Button mBtnTodo;

    @InjectView(R.id.rv_trip_details_list_suggestions)
    protected RecyclerView mViewListSuggestions;

    @InjectView(R.id.btn_trip_details_add_suggestion)
    protected Button mBtnAddSuggestion;

    @InjectView(R.id.layout_trip_details_tabs)
    protected View mLayoutTabs;

    /**
     * mSelf holds the trip, and its suggestion list backs the suggestions tab; it stays null until
     * the trip arrives when the screen is opened by id.
     */
    private Trip mSelf;
    private TripDetailsSuggestionsAdapter mSuggestionAdapter;
    private String mTripId;
    /**
     * True when the current user is in the trip's tagged list; it controls the tabs, the
     * favourites request, the swipe menu and the CAN_FAVOURITE flag.
     */
    boolean mIsInTaggedFriend = false;
    /**
     * mFavSuggestions backs the to-do tab; it can hold the same objects as mSelf's list, since an
     * object is added from that list when it becomes a favourite.
     */
    private List<TripSuggestion> mFavSuggestions;
    /**
     * Id of the last clicked item, kept because the report confirmation and the detail screen's
     * result arrive later; it is an empty string when the click had no data.
     */
    private String mSelectedSuggestionId;

    /**
     * Its slide width is reset for each item inside isSuggestionItemSwipable.
     */
    SwipableRecyclerViewTouchListener swipeTouchListener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reset first so nothing from the previous screen stays. The right action starts hidden
        // and is shown only when updateData finds the trip editable.
        getParentCustomActionBar().reset().
                setTitle(getResources().getString(R.string.trip_details_title)).
                setImageActionLeft(R.drawable.ico_arrow_left_black_selector, this)
                .getImgActionRight().setVisibility(View.GONE);

        // The layout is set before initView and initData, which work on its views.
        setContentView(inflater.inflate(R.layout.fragment_trip_details, container, false));
        initView();
        initData();
        // Starts on the suggestions tab; when the trip is still being fetched by id,
        // showSuggestions leaves the adapter empty because mSelf is null.
        showSuggestionsContent();

        return getContentView();
    }

    @Override
    protected void initView() {
        super.initView();

        mBtnSuggestions.setOnClickListener(this);
        mBtnTodo.setOnClickListener(this);
        mBtnAddSuggestion.setOnClickListener(this);

        // canSwipe is asked per row, and the delete-button width is only the starting slide width.
        swipeTouchListener = new SwipableRecyclerViewTouchListener(
                mViewListSuggestions,
                new SwipableRecyclerViewTouchListener.SwipeListener() {

                    @Override
                    public boolean canSwipe(int position) {
                        return isSuggestionItemSwipable(position);
                    }

                },
                (int) getResources().getDimension(R.dimen.ask_item_view_delete_width),
                R.id.layout_suggestion_slidable);

        mViewListSuggestions.addOnItemTouchListener(swipeTouchListener);
    }

    @Override
    protected void initData() {
        super.initData();

        // Created before any request, so reply handlers and showToDoList always have a list to
        // use.
        mFavSuggestions = new ArrayList<TripSuggestion>();

        Bundle bundle = getArguments();

        if (bundle != null) {
            // There are two ways in: a whole Trip parcel under DATA_BUNDLE, or a params map that
            // carries only the trip id.
            Trip model = bundle.getParcelable("DATA_BUNDLE");

            if (model != null) {
                // updateData has to come before loadData because it sets mTripId and
                // mIsInTaggedFriend, and loadData reads both.
                updateData(model);

                initSuggestionList(mSelf);
                loadData();
            } else {
                HashMap<String, String> params = (HashMap<String, String>) bundle.getSerializable("FRAGMENT_PARAMS");

                if (params != null) {
                    mTripId = params.get(ConstantHelper.ID);

                    // The trip comes with the reply; loadTrip hands it to the adapter.
                    initSuggestionList(null);
                    loadTrip();
                }
            }
        }
    }

    private void initSuggestionList(Trip trip) {
        // The fragment is passed twice and implements OnItemClickListener, so row clicks come back
        // to onItemClick.
        mSuggestionAdapter = new TripDetailsSuggestionsAdapter(this, trip, this);

        // Fixed size tells the RecyclerView that content changes do not alter its own size, so it
        // skips a full relayout on each notify.
        mViewListSuggestions.setHasFixedSize(true);
        mViewListSuggestions.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mViewListSuggestions.setAdapter(mSuggestionAdapter);
    }

    private void updateData(Trip model) {
        // A null model clears mSelf but leaves the id, tagged flag, tabs and edit icon as they
        // were.
        mSelf = model;
        LogUtils.i("update Data: " + mSelf);

        if (mSelf != null) {
            mTripId = mSelf.getId();
            mIsInTaggedFriend = mSelf.isUserInTaggedList();

            // For users who are not tagged the tabs are hidden and only the suggestions list
            // shows.
            mLayoutTabs.setVisibility(mIsInTaggedFriend ? View.VISIBLE : View.GONE);
            // The edit icon follows each load: a user who left the trip can no longer edit it.
            getParentCustomActionBar().setImageActionRight(R.drawable.drw_ico_nav_edit, this)
                    .getImgActionRight().setVisibility(mSelf.isUserCanEdit() ? View.VISIBLE : View.GONE);
        }
    }

    private void showSuggestionsContent() {
        // The selected state of these two buttons is the tab state that the rest of the class
        // reads.
        mBtnSuggestions.setSelected(true);
        mBtnTodo.setSelected(false);

        showSuggestions();
    }

    private void showTodoContent() {
        mBtnSuggestions.setSelected(false);
        mBtnTodo.setSelected(true);

        showToDoList();
    }

    /**
     * The item is inserted at index 0 of the list the selected tab shows, so it appears first; on
     * the suggestions tab this needs mSelf to be set.
     */
    private void notifyNewTripSuggestionAdded(TripSuggestion model) {
        if (mBtnTodo.isSelected()) {
            // add new to todo list
            mFavSuggestions.add(0, model);

        } else {
            mSelf.getSuggestions().add(0, model);
        }

        mSuggestionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((requestCode == NEW_SUGGESTION_REQUEST_CODE) && (resultCode == Activity.RESULT_OK)) {
            // On RESULT_OK, data is read without a null check.
            Bundle bundle = data.getExtras();

            if (bundle != null) {
                TripSuggestion newSuggestion = bundle.getParcelable("DATA_BUNDLE");

                notifyNewTripSuggestionAdded(newSuggestion);
            }
        }

        if ((requestCode == EDIT_TRIP_REQUEST_CODE) && (resultCode == Activity.RESULT_OK)) {
            loadTrip();

            // The host activity gets RESULT_TRIP_DETAILS_CHANGED, so the screen that started it
            // receives that code when it closes.
            getActivity().setResult(UiHelper.RESULT_TRIP_DETAILS_CHANGED);
        }

        if ((requestCode == UiHelper.REQUEST_CODE_DEFAULT) && (resultCode == Activity.RESULT_OK)) {
            Bundle bundle = data.getExtras();

            if (bundle != null) {
                Trip updatedTrip = bundle.getParcelable("DATA_BUNDLE");
                // The whole trip is replaced by the returned parcel.
                mSelf = updatedTrip;

                // For example, a returned trip with zero tagged friends skips the adapter update
                // and closes the screen with the changed result.
                if (mSelf.getTaggedFriends().size() > 0) {
                    mSuggestionAdapter.setTrip(mSelf);
                    mSuggestionAdapter.notifyDataSetChanged();

                    getActivity().setResult(UiHelper.RESULT_TRIP_DETAILS_CHANGED);

                } else {
                    // no tagged people -> user not be in any tagged list -> close trip detail
                    getActivity().setResult(UiHelper.RESULT_TRIP_DETAILS_CHANGED);
                    getActivity().finish();
                }
            }
        }

        // mSelectedSuggestionId was set in onItemClick just before the detail screen opened.
        if (requestCode == OPEN_SUGGESTION_REQUEST_CODE) {
            if (resultCode == DELETE_TODO_SUGGESTION_RESULT_CODE) {
                for (TripSuggestion suggestion : mFavSuggestions) {
                    if (mSelectedSuggestionId.equalsIgnoreCase(suggestion.getId())) {
                        // Removing inside the for-each is followed at once by break, so the
                        // iterator is never advanced again after the change.
                        mFavSuggestions.remove(suggestion);
                        break;
                    }
                }

                mSuggestionAdapter.notifyDataSetChanged();

            } else if (resultCode == UiHelper.RESULT_TRIP_SUGGESTION_EDIT) {
                TripSuggestion updatedSuggestion = data.getExtras().getParcelable("DATA_BUNDLE");

                // update fav list
                if (mFavSuggestions != null && mFavSuggestions.size() > 0 && mFavSuggestions.contains(updatedSuggestion)) {
                    TripSuggestion favSuggestion = mFavSuggestions.get(mFavSuggestions.indexOf(updatedSuggestion));

                    favSuggestion.setFavState(updatedSuggestion.isFavState());
                    if (!favSuggestion.isFavState()) {
                        // The object is dropped from the to-do list, but its like state and count
                        // below are still updated, and it may also sit in mSelf's list.
                        mFavSuggestions.remove(favSuggestion);
                    }

                    favSuggestion.setLikeState(updatedSuggestion.isLikeState());
                    favSuggestion.setLikes(updatedSuggestion.getLikes());
                }

                // update self
                if (mSelf.getSuggestions().contains(updatedSuggestion)) {
                    TripSuggestion suggestion = mSelf.getSuggestions().get(mSelf.getSuggestions().indexOf(updatedSuggestion));

                    // set fav state
                    boolean addSuggestionToFavList = false;
                    // Only a change from not favourite to favourite counts; for example, an item
                    // that was not a favourite and comes back as one is put at the front of the
                    // to-do list, provided the suggestions tab is selected.
                    if (!suggestion.isFavState() && updatedSuggestion.isFavState()) {
                        addSuggestionToFavList = true;

                    }
                    suggestion.setFavState(updatedSuggestion.isFavState());

                    if (mBtnSuggestions.isSelected() && addSuggestionToFavList && suggestion.isFavState()) {
                        mFavSuggestions.add(0, suggestion);
                    }

                    // like state
                    suggestion.setLikeState(updatedSuggestion.isLikeState());
                    suggestion.setLikes(updatedSuggestion.getLikes());
                }
                // This marks as favourite every trip suggestion whose id is in the to-do list, so
                // the two lists agree before the redraw.
                notifyUpdateFavSuggestions();
                mSuggestionAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // These two ids are the action bar icons that were given this fragment as their click
            // listener.
            case R.id.iv_left_actionbar:
                getActivity().finish();
                break;

            case R.id.iv_right_actionbar:
                UiHelper.startAddTripFragmentActivity(this, EDIT_TRIP_REQUEST_CODE, mSelf);
                break;

            case R.id.btn_trips_suggestions:
                showSuggestionsContent();
                break;

            case R.id.btn_trips_to_do:
                showTodoContent();
                break;

            case R.id.btn_trip_details_add_suggestion:
                HashMap<String, String> paramsAddSuggestion = new HashMap<String, String>();
                paramsAddSuggestion.put("DATA_TITLE", mSelf.getLocation().getCityCountryNameWithComma());
                paramsAddSuggestion.put("suggestion_type", mBtnSuggestions.isSelected() ? "normal" : "todo");
                UiHelper.startAddSuggestionFragmentActivity(this, NEW_SUGGESTION_REQUEST_CODE, mSelf, paramsAddSuggestion);

                break;
        }
    }

    @Override
    public void onItemClick(View view, TripSuggestion data, int position) {
        LogUtils.i("onItemClick: " + position + " - data: " + data);

        if (data != null) {
            // The id is stored before the switch because the report confirmation and the detail
            // screen's result use it later.
            mSelectedSuggestionId = data.getId();
        } else {
            mSelectedSuggestionId = "";
        }

        switch (view.getId()) {
            case R.id.btn_suggestion_delete:
                deleteSuggestion(data.getId());
                break;

            case R.id.btn_suggestion_report:
                confirmReportSuggestion();
                break;

            case R.id.view_suggestion_avatar:
                UiHelper.startProfileFragmentActivity(this, 0, data.getUser());
                break;

            case R.id.tv_suggestion_like:
                likeSuggestion(data);
                break;

            // This row is the list's empty state.
            case R.id.layout_trip_details_no_suggestion:
                // redirect to invite friend using facebook
                FbHelper.sendFbInvitationRequestDialog(getActivity());

                break;

            case R.id.view_trip_details_creator:
                UiHelper.startProfileFragmentActivity(this, 0, mSelf.getUser());
                break;

            default:
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("DATA_TITLE", mSelf.getLocation().getCityCountryNameWithComma());
                // CAN_FAVOURITE is NO for a to-do-only item or a user who is not tagged; for
                // example, a tagged user opening a normal item gets YES.
                params.put("CAN_FAVOURITE", data.isTodoOnly() || !mIsInTaggedFriend ? "NO" : "YES");
                UiHelper.startFragmentActivityRightIn(this, TripSuggestionDetailFragment.class, OPEN_SUGGESTION_REQUEST_CODE, data, params);
        }
    }

    private void loadTrip() {
        // The dialog shows only when addToVolleyRequestQueue returns true; a failure goes to
        // mTripRequestErrorListener, which closes the screen.
        boolean isLoading = addToVolleyRequestQueue(new GetTripRequest(getActivity(), mTripRequestErrorListener, new Response.Listener<Trip>() {

            @Override
            public void onResponse(Trip trip) {
                // The fresh trip is stored and given to the adapter before loadData, so the
                // suggestions request uses the new id and tagged flag.
                updateData(trip);

                mSuggestionAdapter.setTrip(trip);
                loadData();
            }
        }, mTripId));

        if (isLoading) {
            showLoadingDialog();
        }
    }

    private void loadData() {
        GetTripSuggestionsRequest tripSuggestionRequest = new GetTripSuggestionsRequest(getActivity(), this, new Response.Listener<List<TripSuggestion>>() {

            @Override
            public void onResponse(List<TripSuggestion> responseList) {
                dismissLoadingDialog();
                // The list is stored in mSelf even while the to-do tab is shown, but the adapter
                // is refreshed only when the suggestions tab is visible.
                mSelf.setSuggestions(responseList);
                if (mBtnSuggestions.isSelected())
                    mSuggestionAdapter.setModelsAndNotify(responseList);

                notifyUpdateFavSuggestions();
            }
        }, mTripId);

        boolean isLoading;
        // Tagged users get both requests queued in one call, and everyone else gets only the
        // suggestions request.
        if (mIsInTaggedFriend) {
            isLoading = addToVolleyRequestQueue(tripSuggestionRequest,
                    new GetTripFavSuggestionsRequest(getActivity(), this, new Response.Listener<List<TripSuggestion>>() {

                        @Override
                        public void onResponse(List<TripSuggestion> responseList) {
                            // The reply replaces the to-do list of an earlier load.
                            mFavSuggestions.clear();
                            for (TripSuggestion suggestion : responseList) {
                                // Items from the favourites reply are marked as favourites, while
                                // to-do-only items keep the state they came with.
                                if (!suggestion.isTodoOnly()) {
                                    suggestion.setFavState(true);
                                }
                                mFavSuggestions.add(suggestion);
                            }

                            // The two replies can arrive in either order, so both call
                            // notifyUpdateFavSuggestions, and the marks hold whichever reply comes
                            // last.
                            notifyUpdateFavSuggestions();
                            if (mBtnTodo.isSelected())
                                mSuggestionAdapter.notifyDataSetChanged();
                        }
                    }, mTripId));

        } else {
            isLoading = addToVolleyRequestQueue(tripSuggestionRequest);
        }

        if (isLoading) {
            showLoadingDialog();
        }
    }

    /*
    update fav suggestions state for tripple suggestions
     */
    private void notifyUpdateFavSuggestions() {
        // This only sets the flag to true and never clears it, matching by id string. For example,
        // suggestions A, B and C with favourite B mark only B.
        if (!Utils.isEmpty(mSelf.getSuggestions()) && !Utils.isEmpty(mFavSuggestions)) {
            for (TripSuggestion suggestion : mSelf.getSuggestions()) {
                for (TripSuggestion favSuggestion : mFavSuggestions) {
                    if (suggestion.getId().equals(favSuggestion.getId())) {
                        suggestion.setFavState(true);
                        break;
                    }
                }
            }
        }
    }

    private void showToDoList() {
        mSuggestionAdapter.setTripDetailsType(TripDetailsSuggestionsAdapter.TRIP_DETAILS_TYPE_TODO);
        mSuggestionAdapter.setModelsAndNotify(mFavSuggestions);
    }


    private void showSuggestions() {
        mSuggestionAdapter.setTripDetailsType(TripDetailsSuggestionsAdapter.TRIP_DETAILS_TYPE_SUGGESTIONS);
        if (mSelf != null) {
            mSuggestionAdapter.setModelsAndNotify(mSelf.getSuggestions());
        }
    }

    private boolean isSuggestionItemSwipable(int position) {
        // On the to-do tab with the tabs showing, no row can be swiped.
        if (mBtnTodo.isSelected() && mLayoutTabs.getVisibility() == View.VISIBLE) {
            return false;
        }

        // The first row can never be swiped.
        if (position == 0) {
            return false;
        }

        TripSuggestion model = mSuggestionAdapter.getItem(position);

        // the user who created item can slide to delete
        if (model.getUser().isSame(TrippleApplication.getUserProfile())) {
            swipeTouchListener.setDeltaSlide((int) getResources().getDimension(R.dimen.ask_item_view_delete_width));
            return true;
        }

        // check tagged user user to edit/delete item
        if (mIsInTaggedFriend) {
            swipeTouchListener.setDeltaSlide((int) getResources().getDimension(R.dimen.suggestion_list_item_menu_offset));
            return true;
        }

        return false;
    }

    private void likeSuggestion(final TripSuggestion model) {
        // The request asks for the opposite of the current like state, and the count changes only
        // when the server's state differs from the local one. For example, an unliked item with 5
        // likes becomes liked with 6, and a repeated reply changes nothing.
        boolean isLoading = addToVolleyRequestQueue(new PostJsonSuggestionLikeRequest(getActivity(), this, new Response.Listener<LikeStateResponse>() {

            @Override
            public void onResponse(LikeStateResponse response) {
                dismissLoadingDialog();

                if (model.isLikeState() != response.isLikeState()) {
                    model.setLikeState(response.isLikeState());
                    model.setLikes(model.getLikes() + (response.isLikeState() ? 1 : -1));
                    mSuggestionAdapter.notifyDataSetChanged();
                }

                // update like of todo/suggestion list
                TripSuggestion updatedModel = null;
                // This looks up an equal object in the list that is not being shown, since the
                // shown list's object is the model that was just updated.
                if (mBtnTodo.isSelected()) {
                    if (mSelf.getSuggestions().contains(model)) {
                        updatedModel = mSelf.getSuggestions().get(mSelf.getSuggestions().indexOf(model));
                    }

                } else {
                    if (mFavSuggestions.contains(model)) {
                        updatedModel = mFavSuggestions.get(mFavSuggestions.indexOf(model));
                    }
                }

                // Compares references, so the same object is not counted twice; like the model
                // above, the copy's count moves only when its state changes.
                if (updatedModel != null && updatedModel != model && updatedModel.isLikeState() != response.isLikeState()) {
                    updatedModel.setLikeState(response.isLikeState());
                    updatedModel.setLikes(updatedModel.getLikes() + (response.isLikeState() ? 1 : -1));
                }
            }
        }, model.getId(), !model.isLikeState()));

        if (isLoading) {
            showLoadingDialog();
        }
    }

    private void confirmReportSuggestion() {
        // The dialog targets this fragment, so confirming it reaches onButtonOKClicked, which
        // flags mSelectedSuggestionId.
        MessageDialogHelper dialog = MessageDialogHelper.newIntance(MessageDialogHelper.DIALOG_TYPE_YES_NO, "", getResources().getString(R.string.report_delete));
        dialog.setTargetFragment(this, Activity.RESULT_OK);
        dialog.show(getFragmentManager(), null);
    }

    private void deleteSuggestion(final String suggestionId) {
        boolean isLoading = addToVolleyRequestQueue(new DeleteSuggestionRequest(getActivity(), this, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject responseObj) {
                dismissLoadingDialog();

                // A bare TripSuggestion carrying only the id is built so that contains and remove
                // can find the stored item through equals.
                TripSuggestion model = new TripSuggestion();
                model.setId(suggestionId);

                // The success toast and the removal from favourites happen only when the trip's
                // own list held the item.
                if (mSelf.getSuggestions().contains(model)) {
                    mSelf.getSuggestions().remove(model);

                    if (mFavSuggestions.contains(model)) {
                        mFavSuggestions.remove(model);
                    }

                    UiHelper.makeShortToast(getActivity(), getResources().getString(R.string.success));
                }

                mSuggestionAdapter.notifyDataSetChanged();
            }
        }, suggestionId));

        if (isLoading) {
            showLoadingDialog(R.string.deleting);
        }
    }

    private void flagSuggestion(final String id) {
        boolean isLoading = addToVolleyRequestQueue(new FlagTripSuggestionRequest(getActivity(), mFlagErrorListener, new Response.Listener<Flag>() {

            @Override
            public void onResponse(Flag flag) {
                // Once the flag succeeds, the same suggestion is deleted.
                deleteSuggestion(id);
            }
        }, id));

        if (isLoading) {
            showLoadingDialog();
        }
    }


    @Override
    public void onButtonOKClicked(String dialogTag) {
        flagSuggestion(mSelectedSuggestionId);
    }

    @Override
    public void onButtonCancelClicked(String dialogTag) {

    }

    @Override
    public void onButtonNeutralClicked(String dialogTag) {

    }

    /**
     * Any failure to load the trip closes the screen, still reporting RESULT_TRIP_DETAILS_CHANGED.
     */
    Response.ErrorListener mTripRequestErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            getActivity().setResult(UiHelper.RESULT_TRIP_DETAILS_CHANGED);
            getActivity().finish();
        }
    };

    Response.ErrorListener mFlagErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            dismissLoadingDialog();
            // Every flag error shows this same message, whatever the cause.
            UiHelper.makeShortToast(getActivity(), "You've already flagged this suggestion");
        }
    };
}
