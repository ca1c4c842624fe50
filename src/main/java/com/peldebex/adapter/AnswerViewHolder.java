/*
 * Shows one answer in a list row: avatar, poster name, text, relative update time, like count,
 * activities, and a close icon. The close icon appears only when the answer's author is the
 * current user or the delegate reports the viewer as the question's owner. onBind fills the views
 * from an Answer and asks the delegate whether the item is new. initView widens the close icon's
 * tap area and wires clicks. For rows with the close icon, run and updateViewAvailable re-wrap the
 * text so its first line ends before the icon once the text view has a width.
 */
package com.peldebex.adapter;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.peldebex.helper.UiHelper;
import com.peldebex.model.Answer;
import com.peldebex.tripple.MyVolleySingleton;
import com.peldebex.tripple.R;
import com.peldebex.tripple.TrippleApplication;
import com.peldebex.view.ActivitiesView;
import com.peldebex.view.RoundedNetworkImageView;

public class AnswerViewHolder extends BaseRecyclerViewHolder<Answer> implements View.OnClickListener, Runnable {
    @InjectView(R.id.view_ask_answer_item_bounder)
    protected View vBounder;
    @InjectView(R.id.tv_ask_answer_item_content)
    protected TextView tvContent;
    @InjectView(R.id.img_ask_answer_item_close)
    protected ImageView imgClose;
    @InjectView(R.id.img_ask_answer_item_avatar)
    protected RoundedNetworkImageView imgAvatar;
    @InjectView(R.id.tv_ask_answer_item_poster_name)
    protected TextView tvPosterName;
    @InjectView(R.id.tv_ask_answer_item_update_time)
    protected TextView tvUpdateTime;
    @InjectView(R.id.tv_ask_answer_item_like)
    protected TextView tvLikes;
    @InjectView(R.id.view_activities)
    protected ActivitiesView activitiesView;

    /**
     * Supplies state the holder cannot read from the Answer itself: question ownership and whether
     * an answer counts as new.
     */
    private AnswerViewHolderDelegate delegate;

    /**
     * Chooses the click path in onClick; position is passed to the listener only on the
     * non-reusable path and stays null until setPositionTag is called.
     */
    private boolean isReusableView;
    private Integer position;

    public AnswerViewHolder(View itemView, OnItemClickListener onItemClickListener, AnswerViewHolderDelegate delegate) {
        super(itemView, onItemClickListener);
        this.delegate = delegate;
    }

    public void setPositionTag(int position) {
        this.position = position;
    }

    public void setIsReusableView(boolean isReusableView) {
        this.isReusableView = isReusableView;
    }

    /**
     * attachToRoot is false, so the parent only supplies layout params and the RecyclerView
     * attaches the row itself.
     */
    public static View inflateView(LayoutInflater inflater, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.layout_ask_answer_item, viewGroup, false);
    }

    @Override
    public void initView() {
        super.initView();

        // expand the touch area of this imgView
        final View parentView = (View) imgClose.getParent();
        // Posting to the parent runs after layout, so getHitRect returns real bounds. For example,
        // a 40x40 icon at (200,10) grows to the rect (100,-90)-(340,100).
        parentView.post(new Runnable() {
            public void run() {
                Rect delegateArea = new Rect();
                imgClose.setOnClickListener(AnswerViewHolder.this);
                imgClose.getHitRect(delegateArea);
                delegateArea.right += 100;
                delegateArea.bottom += 50;
                delegateArea.left -= 100;
                delegateArea.top -= 100;

                TouchDelegate touchDelegate = new TouchDelegate(delegateArea, imgClose);
                if (View.class.isInstance(parentView)) {
                    parentView.setTouchDelegate(touchDelegate);
                }
                // The like count's click listener is also set only once this posted block runs.
                tvLikes.setOnClickListener(AnswerViewHolder.this);
            }
        });

        imgAvatar.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Reusable rows use the base holder's click handling; other rows report the view, the
        // bound model and the stored position directly, and do nothing without a listener.
        if (isReusableView) {
            super.onClick(view);
        } else if (onItemClickListener != null){
            onItemClickListener.onItemClick(view, model, position);
        }
    }

    @Override
    public void onBind(Answer model) {
        super.onBind(model);
        if (model != null) {
            // A selected bounder marks an answer the delegate counts as new.
            vBounder.setSelected(delegate.isNewItem(model));
            imgAvatar.setDefaultImageResId(R.drawable.icon_nopic);
            imgAvatar.setErrorImageResId(R.drawable.icon_nopic);
            if (model.getUser() != null && model.getUser().getProfileImage() != null) {
                imgAvatar.setImageUrl(model.getUser().getProfileImage(), MyVolleySingleton.getInstance(imgAvatar.getContext()).getImageLoader());
            }
            if ((model.getUser() != null && TrippleApplication.isCurrentUser(model.getUser().getId())) || delegate.isQuestionOwner()) {
                imgClose.setVisibility(View.VISIBLE);
                // The text is wrapped now and again later through run; while tvContent still has
                // zero width, updateViewAvailable leaves the text as it is.
                tvContent.setTag(model.getContent());
                UiHelper.runAtFirstTimeViewAvailable(tvContent, this);
                updateViewAvailable();
            } else {
                tvContent.setText(model.getContent());
                imgClose.setVisibility(View.GONE);
            }
            tvPosterName.setText(model.getUser() != null ? model.getUser().getName() : "");
            // The recent time is truncated to whole hours, e.g. 5.9 becomes 5.
            tvUpdateTime.setText(UiHelper.getUpdateTimeString(tvUpdateTime.getContext(),(int) model.getRecentTimeInHour()));
            // Concatenating with "" passes a String, so the setText overload that takes a resource
            // id is not used.
            tvLikes.setText("" + model.getLikes());
            tvLikes.setSelected(model.isLikeState());
            if (model.getActivities() != null && model.getActivities().length > 0) {
                activitiesView.setVisibility(View.VISIBLE);
                activitiesView.setSelectedActivities(model.getActivities());
            } else {
                activitiesView.setVisibility(View.GONE);
            }
        } else {
            // With no model the texts are cleared and the activities view is emptied.
            vBounder.setSelected(false);
            tvContent.setText("");
            tvPosterName.setText("");
            tvUpdateTime.setText("");
            activitiesView.removeAllViews();

        }
    }

    @Override
    public void run() {
        updateViewAvailable();
    }


    private void updateViewAvailable() {
        // Reads the bound model's content; run can call this after binding, so it uses whichever
        // model is bound at that moment.
        tvContent.setText(getContentTextLeftOfBtnClose(imgClose, tvContent, model.getContent()));
    }

    /**
     * Adds words one at a time and measures the text so far against the text view's width minus
     * the icon's width. At the first overflow it puts a newline after the words that fit and trims
     * the rest. For example, with 120 px free: "see the old" measures 110 and "see the old town"
     * measures 150, giving "see the old\ntown". Only one break is inserted, and a first word that
     * overflows alone yields a leading newline. content must be non-null once the view has a
     * width.
     */
    private String getContentTextLeftOfBtnClose(ImageView imgClose, TextView tv, String content) {

        if (tv.getWidth() != 0) {

            String contentTemp = "";
            String[] subStrings = content.split(" ");
            String tempSub = "";
            int tvWidth = tv.getWidth() - imgClose.getWidth();
            for (String subString : subStrings) {
                tempSub += subString;
                int textWidth = UiHelper.getTextWidth(tv, tempSub);
                if (textWidth > tvWidth) {
                    content = contentTemp + "\n" + (content.substring(contentTemp.length())).trim();
                    break;
                }
                contentTemp = tempSub;
                tempSub += " ";
            }
            return content;
        }
        return content;
    }

    /**
     * Lets the screen that owns the list answer ownership and new-item questions; only
     * isQuestionOwner and isNewItem are called in this holder.
     */
    public interface AnswerViewHolderDelegate {
        boolean isQuestionOwner();
        void setQuestionOwner(boolean isOwner);
        void setQuestionLastViewTime(long viewTime);
        boolean isNewItem(Answer answer);
    }
}
