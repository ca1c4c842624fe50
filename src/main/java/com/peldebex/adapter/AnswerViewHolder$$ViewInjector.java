/*
 * Binds each view of an answer row to the matching field of an AnswerViewHolder, and clears those
 * fields again. inject looks up every id in the source view with findRequiredView, which fails
 * with the given field description when the id is absent. It then casts the view to the field's
 * type through castView. reset sets the same fields back to null so the holder drops its view
 * references. The set of fields in both methods has to match the holder's @InjectView fields one
 * for one.
 */
package com.peldebex.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.peldebex.tripple.R;

public class AnswerViewHolder$$ViewInjector<T extends AnswerViewHolder>
		implements ButterKnife.Injector<T> {
	@Override
	public void inject(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// vBounder is declared as a plain View, so the found view is stored without a castView
		// step.
		view = finder.findRequiredView(source,
				R.id.view_ask_answer_item_bounder, "field 'vBounder'");
		target.vBounder = view;
		view = finder.findRequiredView(source,
				R.id.tv_ask_answer_item_content, "field 'tvContent'");
		// castView reports the same field description when the view with this id is not of the
		// field's declared type.
		target.tvContent = finder.castView(view,
				R.id.tv_ask_answer_item_content, "field 'tvContent'");
		view = finder.findRequiredView(source,
				R.id.img_ask_answer_item_close, "field 'imgClose'");
		target.imgClose = finder.castView(view,
				R.id.img_ask_answer_item_close, "field 'imgClose'");
		view = finder.findRequiredView(source,
				R.id.img_ask_answer_item_avatar, "field 'imgAvatar'");
		target.imgAvatar = finder.castView(view,
				R.id.img_ask_answer_item_avatar, "field 'imgAvatar'");
		view = finder.findRequiredView(source,
				R.id.tv_ask_answer_item_poster_name, "field 'tvPosterName'");
		target.tvPosterName = finder.castView(view,
				R.id.tv_ask_answer_item_poster_name, "field 'tvPosterName'");
		view = finder.findRequiredView(source,
				R.id.tv_ask_answer_item_update_time, "field 'tvUpdateTime'");
		target.tvUpdateTime = finder.castView(view,
				R.id.tv_ask_answer_item_update_time, "field 'tvUpdateTime'");
		view = finder.findRequiredView(source,
				R.id.tv_ask_answer_item_like, "field 'tvLikes'");
		target.tvLikes = finder.castView(view,
				R.id.tv_ask_answer_item_like, "field 'tvLikes'");
		view = finder.findRequiredView(source,
				R.id.view_activities, "field 'activitiesView'");
		target.activitiesView = finder.castView(view,
				R.id.view_activities, "field 'activitiesView'");
	}

	/**
	 * Each field set in inject is nulled here in the same order, so a field added to one method
	 * must be added to the other.
	 */
	@Override
	public void reset(T target) {
		target.vBounder = null;
		target.tvContent = null;
		target.imgClose = null;
		target.imgAvatar = null;
		target.tvPosterName = null;
		target.tvUpdateTime = null;
        target.tvLikes = null;
        target.activitiesView = null;
	}
}
