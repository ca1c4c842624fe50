/*
 * Binds the seven view fields of a QuestionDetailFragment to views found under a source root, and
 * clears them again. inject looks up each id as a required view and casts it to the field's
 * declared type, and reset sets the same seven fields back to null.
 */
package com.peldebex.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.peldebex.tripple.R;

public class QuestionDetailFragment$$ViewInjector<T extends com.peldebex.fragment.QuestionDetailFragment> implements ButterKnife.Injector<T> {
    /**
     * Each lookup is made with findRequiredView, so a layout without one of these ids fails here
     * instead of leaving a null field. The quoted field text is used only to describe that
     * failure.
     */
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.view_custom_avatar, "field 'mCustomAvatar'");
        target.mCustomAvatar = finder.castView(view, R.id.view_custom_avatar, "field 'mCustomAvatar'");
        view = finder.findRequiredView(source, R.id.tv_question_content, "field 'mTvContent'");
        target.mTvContent = finder.castView(view, R.id.tv_question_content, "field 'mTvContent'");
        view = finder.findRequiredView(source, R.id.layout_question_detail_no_answer, "field 'mLayoutNoAnswer'");
        // No cast is needed because mLayoutNoAnswer is declared as a plain View.
        target.mLayoutNoAnswer = view;
        view = finder.findRequiredView(source, R.id.view_ask_question_detail_answers, "field 'mAnswersView'");
        target.mAnswersView = finder.castView(view, R.id.view_ask_question_detail_answers, "field 'mAnswersView'");
        view = finder.findRequiredView(source, R.id.btn_ask_question_detail_add_answer, "field 'mBtnAddAnswer'");
        target.mBtnAddAnswer = finder.castView(view, R.id.btn_ask_question_detail_add_answer, "field 'mBtnAddAnswer'");
        view = finder.findRequiredView(source, R.id.tv_question_update_time, "field 'tvUpdateTime'");
        target.tvUpdateTime = finder.castView(view, R.id.tv_question_update_time, "field 'tvUpdateTime'");
        view = finder.findRequiredView(source, R.id.progress_loading_more, "field 'mProgressLoadingMore'");
        target.mProgressLoadingMore = finder.castView(view, R.id.progress_loading_more, "field 'mProgressLoadingMore'");
    }

    /**
     * Clears exactly the fields that inject assigns, so the fragment keeps no references to these
     * views.
     */
    @Override public void reset(T target) {
        target.mCustomAvatar = null;
        target.mTvContent = null;
        target.mLayoutNoAnswer = null;
        target.mAnswersView = null;
        target.mBtnAddAnswer = null;
        target.tvUpdateTime = null;
        target.mProgressLoadingMore = null;
    }
}
