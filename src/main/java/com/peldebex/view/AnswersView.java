/*
 * Lays out answer item views in a two-column grid inside a scroll view, reusing item views across
 * updates. setModels reorders the given list so answers created after the stored last-view time
 * come first, and notifyDataSetChanged then rebinds, creates or trims holders to match the models.
 * Each item view gets an id of its position plus one and is anchored left or right of a small
 * centered view, and below the item two positions earlier. The owner flag and last-view time are
 * kept here and read back by the holders through the delegate interface. setQuestionLastViewTime
 * must be called before setModels, because the reordering reads that time.
 */
package com.peldebex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.peldebex.adapter.AnswerViewHolder;
import com.peldebex.adapter.OnItemClickListener;
import com.peldebex.helper.LogUtils;
import com.peldebex.helper.Utils;
import com.peldebex.model.Answer;
import com.peldebex.tripple.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ScrollView that lays out a list of answers in two columns.
 */
public class AnswersView extends ScrollView implements AnswerViewHolder.AnswerViewHolderDelegate {

    private List<Answer> mModels;
    /**
     * mViewHolders and mViewParams are parallel lists: index i in each belongs to the item at
     * model position i, and every add or remove touches both.
     */
    private List<AnswerViewHolder> mViewHolders;
    private List<RelativeLayout.LayoutParams> mViewParams;

    OnItemClickListener<Answer> onItemClickListener;
    private LayoutInflater inflater;
    private ScrollViewListener scrollViewListener = null;
    private boolean isQuestionOwner;
    private long questionLastViewTime;

    private RelativeLayout vContentBounder;
    private View centerView;
    private int margin;
    private int marginHalf;

    public AnswersView(Context context) {
        super(context);

        initView();

    }

    public AnswersView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public AnswersView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    private void initView() {
        // In the layout editor this returns early, so the inflater, margins, container and both
        // lists stay unset.
        if (isInEditMode())
            return;

        inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        margin = (int) getResources().getDimension(R.dimen.answer_margin);
        // Adjacent columns each take half the margin, so the gap between them equals the outer
        // margin. For example, a margin of 16 gives 8 on each side, which is a gap of 16.
        marginHalf = margin / 2;

        // The bottom padding is zero because each item carries its own bottom margin.
        setPadding(margin, margin, margin, 0);
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        vContentBounder = new RelativeLayout(getContext());

        addView(vContentBounder, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        centerView = new View(getContext());
        centerView.setId(R.id.center_view);
        // This 2x2 view, centered horizontally, divides the columns. Even items anchor LEFT_OF it
        // and odd items RIGHT_OF it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(2, 2);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        vContentBounder.addView(centerView, params);

        mViewHolders = new ArrayList<AnswerViewHolder>();
        mViewParams = new ArrayList<RelativeLayout.LayoutParams>();
    }

    public void clearView() {
        for (AnswerViewHolder _viewHolder : mViewHolders) {
            vContentBounder.removeView(_viewHolder.itemView);
        }
        mViewHolders.clear();
        mViewParams.clear();
    }

    public void notifyDataSetChanged() {
        // A null or empty model list returns at once, so the existing item views stay as they are.
        // clearView is the call that removes them.
        if (mModels == null || mModels.size() == 0)
            return;

        int currentModelsCount = mModels.size();
        int currentViewHolderCount = mViewHolders.size();
        // The loop walks the larger of the two counts, so one pass can rebind, create and trim.
        int maxCount = (currentModelsCount > currentViewHolderCount) ? currentModelsCount : currentViewHolderCount;

        for (int i = 0; i < maxCount; i++) {
            AnswerViewHolder holder;
            RelativeLayout.LayoutParams params;
            // Holders past the model count are removed from the container and from both lists.
            if (i >= currentModelsCount && i < currentViewHolderCount) {
                // Each removal shifts the rest down, so the next extra holder is always at
                // currentModelsCount.
                vContentBounder.removeView(mViewHolders.get(currentModelsCount).itemView);
                mViewHolders.remove(currentModelsCount);
                mViewParams.remove(currentModelsCount);
                continue;

            } else if (i < currentViewHolderCount) {
                holder = mViewHolders.get(i);
                params = mViewParams.get(i);
                // addRule with 0 clears a rule. Reused params must drop the anchors from their
                // last pass, because the holder may now sit in the other column or in the top row.
                params.addRule(RelativeLayout.LEFT_OF, 0);
                params.addRule(RelativeLayout.RIGHT_OF, 0);
                params.addRule(RelativeLayout.BELOW, 0);

            } else {
                holder = new AnswerViewHolder(AnswerViewHolder.inflateView(inflater, this), onItemClickListener, this);
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                mViewHolders.add(holder);
                mViewParams.add(params);
                holder.setIsReusableView(false);
            }

            final Answer data = mModels.get(i);
            // Ids start at 1, and BELOW uses id - 2, which is the item two positions earlier in
            // the same column. For example, i = 3 gives id 4, below id 2 (i = 1), and both are in
            // the right column.
            final int id = i + 1;
            holder.onBind(data);
            holder.setPositionTag(i);
            holder.itemView.setId(id);

            // Even positions go in the left column and odd positions in the right column.
            if ((i & 1) == 0) {
                params.addRule(RelativeLayout.LEFT_OF, centerView.getId());
                params.setMargins(0, 0, marginHalf, margin);
            } else {
                params.addRule(RelativeLayout.RIGHT_OF, centerView.getId());
                params.setMargins(marginHalf, 0, 0, margin);
            }
            // Positions 0 and 1 form the top row and get no BELOW rule.
            if (i >= 2)
                params.addRule(RelativeLayout.BELOW, id - 2);

            /**
             * Only add new view
             */
            if (i >= currentViewHolderCount)
                vContentBounder.addView(holder.itemView, params);
        }

        this.invalidate();
    }

    public void setOnItemClickListener(OnItemClickListener<Answer> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        // Existing holders are updated here. Holders created later take the field when they are
        // built.
        for (AnswerViewHolder _holder : mViewHolders) {
            _holder.setOnItemClickListener(onItemClickListener);
        }
    }

    /**
     * Set the state of current login user is the owner of displayed question
     */
    @Override
    public void setQuestionOwner(boolean isQuestionOwner) {
        this.isQuestionOwner = isQuestionOwner;
    }

    @Override
    public boolean isQuestionOwner() {
        return isQuestionOwner;
    }

    /**
     * Set the last time current login user view this question
     */
    @Override
    public void setQuestionLastViewTime(long questionLastViewTime) {
        this.questionLastViewTime = questionLastViewTime;
    }

    @Override
    public boolean isNewItem(Answer answerModel) {
        // A null answer never counts as new. An answer is new only when its creation time is
        // strictly later than the stored last-view time.
        return answerModel != null && answerModel.getCreatedAt() > questionLastViewTime;
    }

    public List<Answer> getModels() {
        return mModels;
    }

    public void setModels(List<Answer> mModels) {

        LogUtils.i("origin models: " + ((mModels == null) ? 0 : mModels.size() + ": " + LogUtils.toStringList(mModels, ";")));

        /**
         * Move new answer to top
         */
        if (!Utils.isEmpty(mModels)) {
            String firstAnswerIdMoveTop = null;
            // The loop walks from the end and moves each new answer to index 0 of the caller's
            // list, in place. Moving an item shifts the unchecked items up by one, so i++ makes
            // the next pass look at the same index again. Meeting the first moved answer means
            // every answer before it has been moved already, so the loop stops. Trace: [A,B,C,D]
            // with C and D new becomes [D,A,B,C], then [C,D,A,B], then it stops at D.
            for (int i = mModels.size() - 1; i >= 0; i--) {
                Answer answer = mModels.get(i);
                if (!isNewItem(answer))
                    continue;

                if (firstAnswerIdMoveTop == null) {
                    firstAnswerIdMoveTop = answer.getId();
                } else if (answer.getId().equals(firstAnswerIdMoveTop))
                    break;

                mModels.remove(answer);
                mModels.add(0, answer);
                i++;
            }
        }

        LogUtils.i("sorted models: " + LogUtils.toStringList(mModels, ";"));

        // The list object is kept as passed, and it has already been reordered.
        this.mModels = mModels;
    }

    public void setModelsAndNotify(List<Answer> mModels) {
        setModels(mModels);
        // The models must be set before notifying, because the notify pass reads mModels.
        notifyDataSetChanged();
    }

    public interface ScrollViewListener {

        void onScrollChanged(ScrollView scrollView,
                             int x, int y, int oldx, int oldy);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            // The view itself is passed as the scroll view, along with the new and old scroll
            // offsets.
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
