/*
 * Shows one trip recommendation: the destination and tagged friends of the user's own trip, the
 * date range of the first recommended trip, and that trip's friends in a paging strip.
 * updateRecommendations fills the widgets and keeps the two trip ids, which the accept and cancel
 * buttons later pass to the registered listener, while tapping a friend avatar reports that friend
 * instead. A listener must be set before updateRecommendations, which throws otherwise.
 */
package com.peldebex.view;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.peldebex.adapter.MatchedTripplerAdapter;
import com.peldebex.helper.Utils;
import com.peldebex.model.Trip;
import com.peldebex.model.TripRecommendation;
import com.peldebex.model.UserProfileShort;
import com.peldebex.tripple.R;

public class MingleDiscoverView extends LinearLayout implements View.OnClickListener {

    @InjectView(R.id.tv_discover_destination)       CustomTextView mTvDestination;
    @InjectView(R.id.ll_mingle_discover_tripplers)  LinearLayout mLayoutCurrentTripplers;
    @InjectView(R.id.view_tripplers_time)           MingleDiscoverTimeView mViewTripplersTime;
    @InjectView(R.id.vp_discover_tripplers_match)   ViewPager mViewpagerTripplersMatch;
    @InjectView(R.id.iv_discover_cancel)            ImageView mViewCancel;
    @InjectView(R.id.iv_discover_accept)            ImageView mViewAccept;

    /**
     * Receives avatar taps and accept or cancel responses; updateRecommendations refuses to run
     * while it is unset.
     */
    private OnDiscoverViewClickListener mListener;

    /**
     * Ids captured by the last updateRecommendations call and sent with each accept or cancel;
     * null until that call.
     */
    String ownTripId;
    String recommendedTripId;

    public interface OnDiscoverViewClickListener {
        void OnTripplerViewClicked(UserProfileShort user);

        void OnDiscoverRespond(String requester, String recommended, boolean isAccepted);
    }

    public MingleDiscoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MingleDiscoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_mingle_discover, this);
        // Binding must follow inflation, since the annotated fields are looked up among the
        // children just inflated.
        ButterKnife.inject(this);

        mViewCancel.setOnClickListener(this);
        mViewAccept.setOnClickListener(this);

        // In the layout editor the widgets keep whatever the layout shows; at run time they start
        // blank.
        if(!isInEditMode()) {
            clearData();
        }
    }

    public void setDiscoverViewClickListener (OnDiscoverViewClickListener listener) {
        mListener = listener;
    }

    private void clearData() {
        mTvDestination.setText("");
        // Removes avatars from any previous recommendation so repeated updates do not stack rows.
        mLayoutCurrentTripplers.removeAllViews();
        mViewTripplersTime.clearTime();
    }

    public void updateRecommendations (FragmentManager fragmentManager, TripRecommendation tripRecommendation) {
        if (mListener == null) {
            throw new IllegalStateException("Must implement OnDiscoverViewClickListener");
        }

        clearData();

        // One params object is shared by every avatar, giving each 10 pixels of margin on both
        // sides.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 10, 0);

        Trip ownTrip = tripRecommendation.getOwnTrip();
        this.ownTripId = ownTrip.getId();
        mTvDestination.setText(ownTrip.getLocation().getCityCountryNameWithComma());
        List<UserProfileShort> userList = ownTrip.getTaggedFriends();
        for (UserProfileShort user : userList) {
            CustomAvatarSizeChageable view = new CustomAvatarSizeChageable(getContext(), R.layout.layout_custom_avatar_small);
            view.updateData(user);
            view.setLayoutParams(params);
            mLayoutCurrentTripplers.addView(view);
            // Each avatar gets this view as click listener, so onClick can read the user back from
            // the avatar.
            view.setOnClickListener(this);
        }

        // only the first recommendation is shown
        Trip recommendedTrip = tripRecommendation.getRecommendations().get(0);
        // The overlap holds epoch times: the first is shown as the start date and the second as
        // the end; an empty overlap shows both blank.
        if (recommendedTrip.getOverlap().size() > 0) {
            mViewTripplersTime.setTime(Utils.convertEpochTimeToFullDate(recommendedTrip.getOverlap().get(0)), Utils.convertEpochTimeToFullDate(recommendedTrip.getOverlap().get(1)));
        } else {
            mViewTripplersTime.setTime("", "");
        }
        this.recommendedTripId = recommendedTrip.getId();

        // Padding of 120 pixels on each side with clipping off lets neighbouring pages show at the
        // edges, 15 pixels apart; two pages on each side stay loaded.
        mViewpagerTripplersMatch.setClipToPadding(false);
        mViewpagerTripplersMatch.setPadding(120, 0, 120, 0);
        mViewpagerTripplersMatch.setPageMargin(15);
        mViewpagerTripplersMatch.setOffscreenPageLimit(2);
        mViewpagerTripplersMatch.setAdapter(new MatchedTripplerAdapter(fragmentManager, recommendedTrip.getTaggedFriends()));
    }

    @Override
    public void onClick(View clickedView) {

        if (clickedView instanceof CustomAvatarSizeChageable) {
            if (mListener != null) {
                CustomAvatarSizeChageable view = (CustomAvatarSizeChageable)clickedView;
                UserProfileShort user = view.getUser();
                mListener.OnTripplerViewClicked(user);
            }
        } else if (clickedView.getId() == R.id.iv_discover_accept) {
            mListener.OnDiscoverRespond(this.ownTripId, this.recommendedTripId, true);
        } else if (clickedView.getId() == R.id.iv_discover_cancel) {
            mListener.OnDiscoverRespond(this.ownTripId, this.recommendedTripId, false);
        }
    }
}
