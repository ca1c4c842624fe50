/*
 * Shows questions in a filterable RecyclerView list, each row with a location background, poster
 * avatar, title, content and update time. A divider separates rows only within a run of the same
 * data type. In archive mode a badge marks questions answered after the user last viewed them.
 * Rows are bound from the adapter's current visible list through the inner holder, which reads
 * that list to find the next item.
 */
package com.peldebex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.peldebex.helper.PreferenceHelper;
import com.peldebex.helper.UiHelper;
import com.peldebex.model.Question;
import com.peldebex.tripple.R;
import com.peldebex.view.CustomAvatar;

public class AskQuestionsAdapter extends BaseFilterRecyclerAdapter<Question> {
    /**
     * Only when true does onBind update the answered badge's visibility.
     */
    private boolean isAskArchive;

    public AskQuestionsAdapter(OnItemClickListener onItemClickListener) {
        super(onItemClickListener);
        isAskArchive = false;
    }

    public AskQuestionsAdapter(OnItemClickListener onItemClickListener, boolean isAskArchive) {
        super(onItemClickListener);
        this.isAskArchive = isAskArchive;
    }

    /**
     * The parent turns on stable ids, so each question's id is hashed to a long and keeps its item
     * id across data changes.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).getId().hashCode();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new AskQuestionViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_ask_question_item, viewGroup, false), onItemClickListener);
    }

    /**
     * getItem returns null for an out-of-range position, and onBind then clears the row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((AskQuestionViewHolder) viewHolder).onBind(getItem(position));
    }

    /**
     * A non-static inner class, so it can read mModels and isAskArchive.
     */
    protected class AskQuestionViewHolder extends BaseRecyclerViewHolder<Question> {
        @InjectView(R.id.img_question_item_bg)
        protected ImageView imgBg;
        @InjectView(R.id.view_custom_avatar)
        protected CustomAvatar customAvatar;
        @InjectView(R.id.tv_question_item_title)
        protected TextView tvTitle;
        @InjectView(R.id.tv_question_item_content)
        protected TextView tvContent;
        @InjectView(R.id.img_question_badge_answered)
        protected ImageView imgBadge;
        @InjectView(R.id.tv_question_item_update_time)
        protected TextView tvUpdateTime;
        @InjectView(R.id.view_divider)
        protected View vDivider;
        @InjectView(R.id.v_item_bg_grey_blur)
        protected View vPressingIndicator;
        @InjectView(R.id.btn_question_delete)
        protected Button btnDelete;

        public AskQuestionViewHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView, onItemClickListener);
        }

        @Override
        public void initView() {
            super.initView();
            // All three views send clicks to this holder, which handles them through its base
            // class.
            customAvatar.setOnClickListener(this);
            btnDelete.setOnClickListener(this);
            vPressingIndicator.setOnClickListener(this);
        }

        @Override
        public void onBind(Question model) {
            super.onBind(model);
            if (model == null) {
                customAvatar.clearData();
                tvTitle.setText("");
                tvContent.setText("");
                tvUpdateTime.setText("");
                imgBadge.setVisibility(View.GONE);
            } else {
                int pos = getPosition();
                // For items of types Q, Q, F: position 0 shows a divider, position 1 hides it
                // because the next type differs, and position 2 hides it as the last row.
                Question nextModel = pos >= mModels.size() - 1 ? null : mModels.get(pos + 1);

                if (pos == getItemCount() - 1 || (nextModel != null && nextModel.getDataType() != model.getDataType())) {
                    vDivider.setVisibility(View.GONE);
                } else {
                    vDivider.setVisibility(View.VISIBLE);
                }

                if (model.getLocation() != null) {
                    UiHelper.loadLocationImage(imgBg, model.getLocation().getImage());
                }
                if (model.getPoster() == null) {
                    customAvatar.setVisibility(View.GONE);
                } else {
                    customAvatar.setVisibility(View.VISIBLE);
                    customAvatar.updateData(model.getPoster());
                }
                // Outside archive mode the badge's visibility is left as the layout or an earlier
                // bind set it.
                if (isAskArchive) {
                    // The badge shows when the question was answered later than the last view time
                    // stored for that question id.
                    if (model.getAnsweredAt() > PreferenceHelper.getQuestionLastViewTime(model.getId())) {
                        imgBadge.setVisibility(View.VISIBLE);
                    } else {
                        imgBadge.setVisibility(View.GONE);
                    }
                }
                tvTitle.setText(model.getLocation() != null ? model.getLocation().getCityCountryNameWithComma() : "");
                tvContent.setText(model.getContent());
                tvUpdateTime.setText(model.getUpdateTime());
            }
        }
    }
}
