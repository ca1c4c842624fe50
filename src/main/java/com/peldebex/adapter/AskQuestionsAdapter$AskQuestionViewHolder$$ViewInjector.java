/*
 * Binds each view of a question row to the matching field of an AskQuestionViewHolder, and clears
 * those fields again. inject looks up each id in the source view with findRequiredView, which
 * fails with the field description when the id is missing. It then casts the view with castView to
 * the field's declared type. reset nulls every field that inject set, so the holder drops its view
 * references. Both methods must list the same fields as the holder's @InjectView annotations.
 */
package com.peldebex.adapter;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.peldebex.tripple.R;

public class AskQuestionsAdapter$AskQuestionViewHolder$$ViewInjector<T extends AskQuestionsAdapter.AskQuestionViewHolder>
        implements ButterKnife.Injector<T> {

    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.img_question_item_bg, "field 'imgBg'");
        target.imgBg = finder.castView(view, R.id.img_question_item_bg, "field 'imgBg'");
        view = finder.findRequiredView(source, R.id.view_custom_avatar, "field 'customAvatar'");
        target.customAvatar = finder.castView(view, R.id.view_custom_avatar, "field 'customAvatar'");
        view = finder.findRequiredView(source, R.id.tv_question_item_title, "field 'tvTitle'");
        target.tvTitle = finder.castView(view, R.id.tv_question_item_title, "field 'tvTitle'");
        view = finder.findRequiredView(source, R.id.tv_question_item_content, "field 'tvContent'");
        target.tvContent = finder.castView(view, R.id.tv_question_item_content, "field 'tvContent'");
        view = finder.findRequiredView(source, R.id.img_question_badge_answered, "field 'imgBadge'");
        target.imgBadge = finder.castView(view, R.id.img_question_badge_answered, "field 'imgBadge'");
        view = finder.findRequiredView(source, R.id.tv_question_item_update_time, "field 'tvUpdateTime'");
        target.tvUpdateTime = finder.castView(view, R.id.tv_question_item_update_time, "field 'tvUpdateTime'");
        view = finder.findRequiredView(source, R.id.view_divider, "field 'vDivider'");
        // vDivider and vPressingIndicator are declared as plain View, so they are stored without a
        // cast.
        target.vDivider = view;
        view = finder.findRequiredView(source, R.id.v_item_bg_grey_blur, "field 'vPressingIndicator'");
        target.vPressingIndicator = view;
        view = finder.findRequiredView(source, R.id.btn_question_delete, "field 'btnDelete'");
        // btnDelete must be a Button in the layout, or castView fails naming this field.
        target.btnDelete = finder.castView(view, R.id.btn_question_delete, "field 'btnDelete'");
    }

    @Override
    public void reset(T target) {
        // Every field set in inject is nulled here; keep both lists in step when the layout
        // changes.
        target.imgBg = null;
        target.customAvatar = null;
        target.tvTitle = null;
        target.tvContent = null;
        target.imgBadge = null;
        target.tvUpdateTime = null;
        target.vDivider = null;
        target.vPressingIndicator = null;
        target.btnDelete = null;
    }
}
