/*
 * Lists the friends returned by GetFriendsRequest, sorted by name, in the inherited search screen,
 * whose filter comes from the adapter so typing narrows the list. onCreateView builds the views
 * before loadData so the response listener finds mAdapter ready. A tapped friend is handed back to
 * the calling activity when the screen was opened with REQUEST_CODE_SELECT_FRIEND; otherwise it
 * opens a chat in MainActivity or the friend's profile.
 */
package com.peldebex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.peldebex.adapter.FriendsAdapter;
import com.peldebex.adapter.OnItemClickListener;
import com.peldebex.helper.UiHelper;
import com.peldebex.helper.UiUtils;
import com.peldebex.model.Friend;
import com.peldebex.model.UserProfileShort;
import com.peldebex.request.GetFriendsRequest;
import com.peldebex.tripple.BaseActivity;
import com.peldebex.tripple.MainActivity;
import com.peldebex.tripple.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FriendsFragment extends BaseSearchFragment implements OnItemClickListener<Friend> {

    /**
     * Extra key under which MainActivity receives the chosen friend as a UserProfileShort
     * parcelable.
     */
    public static final String FRIEND_KEY = "friend";
    private FriendsAdapter mAdapter;

    Response.Listener<List<Friend>> mGetUserFriendsListener = new Response.Listener<List<Friend>>() {

        @Override
        public void onResponse(List<Friend> response) {
            dismissLoadingDialog();
            // An empty list leaves the adapter as it was, so any earlier rows stay shown.
            if (response.size() > 0) {
                sortFriendList(response);
                mAdapter.setModelsAndNotify(response);
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((BaseActivity)getActivity()).initCustomActionBar()
                .setTitle(R.string.friend_title)
                .setImageActionLeft(R.drawable.ico_nav_close_black_selector,
                        (BaseActivity) getActivity());
        setContentView(inflater.inflate(R.layout.fragment_search, container,
                false));
        initView();
        loadData();
        return getContentView();
    }

    @Override
    protected void initView() {
        super.initView();
        mAdapter = new FriendsAdapter(this);
        // mFilter is the base class's search filter; taking it from the adapter makes the search
        // text filter the friend rows.
        mFilter = mAdapter.getFilter();
        mRecyclerView.setAdapter(mAdapter);
        mSearchBox.setSearchHint(R.string.search_friend_or_city_hint);
    }

    @Override
    public void onItemClick(View view, Friend model, int position) {
        UiUtils.hideKeyboard(getActivity(), view);

        // requestCode is inherited and decides whether a tap picks a friend for the caller or
        // navigates away.
        if (requestCode == UiHelper.REQUEST_CODE_SELECT_FRIEND) {
            finishWithUserInfoReturn(model);
        } else {

            UserProfileShort selectedFriend = new UserProfileShort(model);

            // The chat icon replaces this screen with MainActivity and finishes it; any other view
            // opens the profile with request code 0.
            if (view.getId() == R.id.iv_chat_one) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable(FRIEND_KEY, selectedFriend);
                intent.putExtras(bundle);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.right_in,
                        R.anim.left_out);
                getActivity().finish();

            } else {
                UiHelper.startProfileFragmentActivity(this,
                        0,
                        selectedFriend);
            }
        }
    }

    private void loadData() {
        boolean isLoading = addToVolleyRequestQueue(new GetFriendsRequest(
                getActivity(), this, mGetUserFriendsListener));
        if (isLoading) {
            showLoadingDialog();
        }
    }

   /**
    * String.compareTo orders by character code, so sorting is case-sensitive: "Zoe A" comes before
    * "adam B" because 'Z' is 90 and 'a' is 97.
    */
   private  void sortFriendList(List<Friend> friends){
       Comparator<Friend> comparator = new Comparator<Friend>() {
           @Override
           public int compare(Friend model1, Friend model2) {
               return model1.getFullNameWithSpace().compareTo(model2.getFullNameWithSpace());
           }
       };
       Collections.sort(friends,comparator);
    }

    /**
     * Returns only the id, first name and profile images under DATA_ keys with RESULT_OK, then
     * closes the activity so the caller's onActivityResult receives them.
     */
    private void finishWithUserInfoReturn(Friend model) {
        Intent intent = new Intent();
        Bundle fragmentBundle = new Bundle();
        fragmentBundle.putString("DATA_ID", model.getId());
        fragmentBundle.putString("DATA_FIRST_NAME", model.getFirstName());
        fragmentBundle
                .putStringArray("DATA_IMAGES", model.getProfileImages());
        intent.putExtras(fragmentBundle);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
