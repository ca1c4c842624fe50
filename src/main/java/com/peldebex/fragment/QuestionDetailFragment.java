/*
 * Shows one question with its answers, and lets the user favourite the question and add, like,
 * delete or report answers. The question arrives as a Parcelable in the arguments under
 * "DATA_BUNDLE". initData reads it, then loadData queues two Volley requests: one reloads the
 * question and one fetches answer page 1. Each response merges into mQuestion and the screen is
 * redrawn through refreshData. mCurrentAnswersPage and the onLoadMore scroll listener drive paging
 * together, and the listener is detached while any page request is in flight. Tapping an answer
 * stores it in mAnswer, which the like, delete and report paths then read.
 */
package com.peldebex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.InjectView;

import com.android.volley.Response;
import com.peldebex.adapter.OnItemClickListener;
import com.peldebex.helper.FbHelper;
import com.peldebex.helper.MessageDialogHelper;
import com.peldebex.helper.PreferenceHelper;
import com.peldebex.helper.UiHelper;
import com.peldebex.helper.Utils;
import com.peldebex.model.Answer;
import com.peldebex.model.AnswerDeleteResponse;
import com.peldebex.model.AnswerLikeResponse;
import com.peldebex.model.AnswersResponse;
import com.peldebex.model.Question;
import com.peldebex.model.ReportResponse;
import com.peldebex.request.DeleteAnswerRequest;
import com.peldebex.request.GetAnswersRequest;
import com.peldebex.request.GetQuestionRequest;
import com.peldebex.request.PostJsonAnswerLikeRequest;
import com.peldebex.request.PostJsonQuestionFavouriteRequest;
import com.peldebex.request.PostJsonReportUserViaAnswerRequest;
import com.peldebex.tripple.BaseActivity;
import com.peldebex.tripple.R;
import com.peldebex.tripple.TrippleApplication;
import com.peldebex.view.AnswersView;
import com.peldebex.view.CustomActionBar;
import com.peldebex.view.CustomAvatar;

/**
 * Acts as the click listener for the header, the buttons and the action bar icon, as the item
 * listener for AnswersView, and as the close listener for the dialog that promptUser shows.
 */
public class QuestionDetailFragment extends BaseFragment implements View.OnClickListener, OnItemClickListener<Answer>,
		MessageDialogHelper.OnCloseDialogListener {

	@InjectView(R.id.view_custom_avatar)
	protected CustomAvatar mCustomAvatar;

	@InjectView(R.id.tv_question_content)
	protected TextView mTvContent;

	@InjectView(R.id.layout_question_detail_no_answer)
	protected View mLayoutNoAnswer;

	@InjectView(R.id.view_ask_question_detail_answers)
	protected AnswersView mAnswersView;

	@InjectView(R.id.btn_ask_question_detail_add_answer)
	protected Button mBtnAddAnswer;

	@InjectView(R.id.tv_question_update_time)
	protected TextView tvUpdateTime;
	
	@InjectView(R.id.progress_loading_more)
	protected ProgressBar mProgressLoadingMore;

	/**
	 * Holds the question from the arguments. Responses update this object in place rather than
	 * replacing it.
	 */
	private Question mQuestion;

	private Answer mAnswer;
	
	/**
	 * Next answer page to fetch. A value above 1 means more pages exist, and 0 after an empty page
	 * stops paging. Example: loadData sets 1, a response with nextPage 2 attaches onLoadMore, and
	 * loadMore then asks for page 2.
	 */
	private int mCurrentAnswersPage = 0;
	
	private boolean isQuestionOwner = false;

	/**
	 * Stays true until the first question response arrives. Being a field, it keeps its value if
	 * onCreateView runs again for the same instance.
	 */
	private boolean isFirstLoad = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		// The favourite icon starts hidden, and refreshData decides whether to show it. This
		// fragment is registered as the icon's click listener, which is why onClick handles
		// iv_right_actionbar.
		getParentCustomActionBar().reset()
				.setImageActionLeft(R.drawable.ico_arrow_left_black_selector, (BaseActivity) getActivity())
				.setImageActionRight(R.drawable.ico_nav_favourite_selector, this).getImgActionRight()
				.setVisibility(View.GONE);
		setContentView(inflater.inflate(R.layout.fragment_ask_question_detail, container, false));
		// initData must run before loadData, because both requests in loadData read
		// mQuestion.getId().
		initView();
		initData();
		loadData();
		return getContentView();
	}

	@Override
	protected void initView() {
		tvUpdateTime.setText("");
		mCustomAvatar.setOnClickListener(this);
		mBtnAddAnswer.setOnClickListener(this);
		mLayoutNoAnswer.setOnClickListener(this);
		mAnswersView.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		// Throws a RuntimeException when the argument under "DATA_BUNDLE" is missing or is not a
		// Question.
		Parcelable data = getArguments().getParcelable("DATA_BUNDLE");
		if (data instanceof Question) {
			mQuestion = (Question) data;
		} else {
			throw new RuntimeException("data sent to " + QuestionDetailFragment.class.getSimpleName() +
					" must be Question model");
		}
		// Ownership is fixed here. It decides which delete options onItemClick offers, and
		// AnswersView also receives it.
		isQuestionOwner = TrippleApplication.isCurrentUser(mQuestion.getPoster().getId());
		mAnswersView.setQuestionOwner(isQuestionOwner);
		// The stored time is the answeredAt value that onPause saved for this question id.
		mAnswersView.setQuestionLastViewTime(PreferenceHelper.getQuestionLastViewTime(mQuestion.getId()));
		// Shows the passed-in question at once, before any network response arrives.
		refreshData(false);
	}

	/**
	 * Redraws the whole screen from mQuestion, or blanks it when there is no question. Only a
	 * viewer who did not post the question sees the favourite icon, and its selected state mirrors
	 * isFavState.
	 */
	private void refreshData(boolean hasNewAnswer) {
		if (mQuestion != null) {
			CustomActionBar customActionBar = getParentCustomActionBar();
			customActionBar.setTitle(mQuestion.getLocation().getCity());
			if (TrippleApplication.isCurrentUser(mQuestion.getPoster().getId())) {
				customActionBar.getImgActionRight().setVisibility(View.GONE);
			} else {
				customActionBar.getImgActionRight().setVisibility(View.VISIBLE);
				customActionBar.getImgActionRight().setSelected(mQuestion.isFavState());
			}
			mCustomAvatar.updateData(mQuestion.getPoster());
			mTvContent.setText(mQuestion.getContent());
			tvUpdateTime.setText(mQuestion.getUpdateTime());
			// The old views are cleared before the answer list is replaced, so nothing is left
			// over from the previous list.
			mAnswersView.clearView();
			mAnswersView.setModels(mQuestion.getAnswers());
			mAnswersView.notifyDataSetChanged();
			// When Utils.isEmpty reports the answers empty, the no-answer layout replaces the
			// list.
			setUiHasData(!Utils.isEmpty(mQuestion.getAnswers()));
		} else {
			mCustomAvatar.updateData(null);
			mTvContent.setText("");
			tvUpdateTime.setText("");
			mAnswersView.clearView();
			setUiHasData(false);
		}
	}

	private void setUiHasData(boolean hasAnswer) {
		// Exactly one of the two views is visible at a time.
		mLayoutNoAnswer.setVisibility(hasAnswer ? View.GONE : View.VISIBLE);
		mAnswersView.setVisibility(hasAnswer ? View.VISIBLE : View.GONE);
	}

	/**
	 * Puts a newly added answer at the top of the list. answeredAt moves to its creation time, so
	 * onPause stores it. A viewer who did not post the question, and has not favourited it yet,
	 * favourites it automatically.
	 */
	private void notifyNewAnswerAdded(Answer model) {
		setUiHasData(true);
		mAnswersView.getModels().add(0, model);
		mAnswersView.notifyDataSetChanged();
		mQuestion.setAnsweredAt(model.getCreatedAt());
		if(!mQuestion.isFavState() && !TrippleApplication.isCurrentUser(mQuestion.getPoster().getId()))
			favouriteQuestion(mQuestion);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stores answeredAt, keyed by question id, as the last view time that initData passes to
		// AnswersView next time.
		PreferenceHelper.saveQuestionLastViewTime(mQuestion.getId(), mQuestion.getAnsweredAt() );
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only a successful return from the add-answer screen, which is started with
		// REQUEST_CODE_DEFAULT. If the intent has no extras, nothing happens.
		if (requestCode == UiHelper.REQUEST_CODE_DEFAULT && resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				Answer model = bundle.getParcelable("DATA_BUNDLE");
				notifyNewAnswerAdded(model);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_right_actionbar:
			favouriteQuestion(mQuestion);
			break;
		case R.id.btn_ask_question_detail_add_answer:
			// Passes the Parcelable from this fragment's arguments rather than mQuestion.
			UiHelper.startAddAnswerFragmentActivity(this, UiHelper.REQUEST_CODE_DEFAULT, getArguments()
					.getParcelable("DATA_BUNDLE"));
			break;
		case R.id.layout_question_detail_no_answer:
			FbHelper.sendFbInvitationRequestDialog(getActivity());
			break;
		case R.id.view_custom_avatar:
			// Request code 0 is used, and onActivityResult acts only on REQUEST_CODE_DEFAULT.
			UiHelper.startProfileFragmentActivity(this, 0, mQuestion.getPoster());
			break;
		}
	}

	@Override
	public void onItemClick(View v, Answer data, int position) {
		// mAnswer is the last tapped answer. The Runnables act on it when they run, so a later tap
		// changes their target; a like or report request keeps the answer it was sent for.
		mAnswer = data;
		switch (v.getId()) {
			case R.id.img_ask_answer_item_avatar:
				UiHelper.startProfileFragmentActivity(this, 0, mAnswer.getUser());
				break;
			case R.id.tv_ask_answer_item_like:
				likeAnswer();
				break;
			case R.id.img_ask_answer_item_close:
				// Your own answer offers delete only. The question owner can delete or report
				// anyone else's answer. For other viewers the close icon does nothing.
				if (TrippleApplication.isCurrentUser(mAnswer.getUser().getId())) {
					UiHelper.popupAlertDelete(getActivity(), runIfDelete);
				} else if(isQuestionOwner) {
					UiHelper.popupAlertDeleteAndReport(getActivity(), runIfReportUser, runIfDelete);
				}
				break;
		}
	}
	
	Runnable runIfReportUser = new Runnable() {
		
		@Override
		public void run() {
			reportUserViaAnswer(mAnswer);
		}
	}; 
	
	Runnable runIfDelete = new Runnable() {
		
		@Override
		public void run() {
			deleteAnswer(mAnswer);
		}
	}; 
	
	//#region API Methods
	
	private void loadData() {
		// Both requests are queued in one call. Each listener dismisses the loading dialog when
		// its response arrives.
		boolean isLoading = addToVolleyRequestQueue(new GetQuestionRequest(getActivity(), this,
				new Response.Listener<Question>() {
					@Override
					public void onResponse(Question response) {
						dismissLoadingDialog();

						// Only reloads after the first send a result back. The bundle holds
						// mQuestion before this response is merged, because update runs below.
						if (!isFirstLoad) {
							// Hand the reloaded question back to the caller
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putParcelable("DATA_BUNDLE", mQuestion);
							intent.putExtras(bundle);
							getActivity().setResult(UiHelper.RESULT_ANSWERED_CHANGED, intent);
						}

						isFirstLoad = false;
						mQuestion.update(response);
						refreshData(false);
					}
				}, mQuestion.getId()),
				new GetAnswersRequest(getActivity(), this,
						new Response.Listener<AnswersResponse>() {
							@Override
							public void onResponse(AnswersResponse response) {
								dismissLoadingDialog();
								boolean wasEmpty = mQuestion.getAnswers()==null;
								mQuestion.setAnswers(response.getAnswers());
								// A next page above 1 means more answers exist, so scrolling to
								// the bottom is allowed to load them.
								mCurrentAnswersPage = response.getMeta().getPaginate().getNextPage();
								if(mCurrentAnswersPage>1)
									mAnswersView.setScrollViewListener(onLoadMore);
								refreshData(wasEmpty);
							}
						}, mQuestion.getId(), 1));

		// Sets the page back to 1 and detaches onLoadMore, so no load-more request can start
		// during the initial load.
		if (isLoading) {
			showLoadingDialog();
			mCurrentAnswersPage = 1;
			mAnswersView.setScrollViewListener(null);
		}
	}


	private void loadMore() {
		// Runs only when a next page is known, which is never the case after an empty page has set
		// the page to 0.
		if(mCurrentAnswersPage>1){
			boolean isLoading = addToVolleyRequestQueue(new GetAnswersRequest(getActivity(), this,
					new Response.Listener<AnswersResponse>() {
						@Override
						public void onResponse(AnswersResponse response) {
							mProgressLoadingMore.setVisibility(View.GONE);
							// An empty page ends paging: the page becomes 0 and the listener stays
							// detached.
							if(Utils.isEmpty(response.getAnswers())){
								mCurrentAnswersPage = 0;
								mAnswersView.setScrollViewListener(null);
							}
							else{
								mCurrentAnswersPage = response.getMeta().getPaginate().getNextPage();
								// New answers are appended after the ones already shown, and the
								// listener is attached again for the next page.
								mAnswersView.getModels().addAll(response.getAnswers());
								mAnswersView.notifyDataSetChanged();
								mAnswersView.setScrollViewListener(onLoadMore);
							}
							
						}
					}, mQuestion.getId(), mCurrentAnswersPage));
			// Detaching the listener while a page loads stops repeated scroll events at the bottom
			// from queuing duplicate requests for the same page.
			if(isLoading){
				mProgressLoadingMore.setVisibility(View.VISIBLE);
				mAnswersView.setScrollViewListener(null);
			}
		}
	}


	private void likeAnswer() {
		// answer is kept so the response acts on the answer the request was sent for, even if
		// mAnswer changes meanwhile.
		final Answer answer = mAnswer;
		boolean isLoading = addToVolleyRequestQueue(new PostJsonAnswerLikeRequest(getActivity(), this,
				new Response.Listener<AnswerLikeResponse>() {
					@Override
					public void onResponse(AnswerLikeResponse response) {
						// If the response id matches, the server's like state wins. Example: a
						// local toggle from false to true followed by a response of false sets it
						// back to false. If the id does not match, the local toggle is undone.
						if (response.getId().equals(answer.getId())) {
							if (response.isLikeState() != answer.isLikeState()) {
								answer.setLikeState(response.isLikeState());
								mAnswersView.notifyDataSetChanged();
							}
						} else {
							answer.setLikeState(!answer.isLikeState());
							mAnswersView.notifyDataSetChanged();
						}
					}

				}, mAnswer.getId(), !mAnswer.isLikeState()));
		if (isLoading) {
			// The like state flips locally before any reply, and only if the request was queued.
			mAnswer.setLikeState(mAnswer.isLikeState()?false:true);
			mAnswersView.notifyDataSetChanged();
		}
	}



	private void favouriteQuestion(final Question question) {
		boolean isLoading = addToVolleyRequestQueue(new PostJsonQuestionFavouriteRequest(getActivity(), this, 
				new Response.Listener<Question>() {
					
					@Override
					public void onResponse(Question response) {
						dismissLoadingDialog();
						// If the id matches, the server's favourite state is adopted, the activity
						// result is marked, and a favourited question triggers the prompt. If it
						// does not match, the local state is toggled instead. Either way,
						// refreshData updates the icon.
						if (response.getId().equals(mQuestion.getId())) {
							if (response.isFavState() != mQuestion.isFavState()) {
								mQuestion.setFavState(response.isFavState());
							}
							getActivity().setResult(UiHelper.RESULT_FAV_STATE_CHANGED);
							if(mQuestion.isFavState())
								promptUser();
						} else {
							mQuestion.setFavState(mQuestion.isFavState()?false:true);
						}
						refreshData(false);
					}
				}, question.getId(), !question.isFavState()));
		if (isLoading) {
			showLoadingDialog(R.string.saving);
		}
	}
	
	private void deleteAnswer(Answer answer){
		boolean isLoading = addToVolleyRequestQueue(new DeleteAnswerRequest(getActivity(), this, 
			new Response.Listener<AnswerDeleteResponse>() {
				@Override
				public void onResponse(AnswerDeleteResponse response) {
					dismissLoadingDialog();
					// The screen is redrawn only when an answer with the returned id was actually
					// removed.
					if(mQuestion.removeAnswerById(response.getId()))
						refreshData(false);
				}
			}, answer.getId()));
		// If the request was not queued, any dialog left open by reportUserViaAnswer is dismissed.
		if (isLoading) {
			showLoadingDialog();
		} else {
			dismissLoadingDialog();
		}
	}
	private void reportUserViaAnswer(final Answer answer) {
		boolean isLoading = addToVolleyRequestQueue(new PostJsonReportUserViaAnswerRequest(getActivity(),
				this, new Response.Listener<ReportResponse>() {
					@Override
					public void onResponse(ReportResponse response) {
						// A report counts as successful only when it names an answer and returns a
						// non-empty id. It then deletes that answer, and the loading dialog stays
						// up until the delete finishes.
						if (response.isAnswer() && !TextUtils.isEmpty(response.getId())) {
							String messageFormat = getActivity().getString(R.string.msg_report_success_format);

							UiHelper.makeShortToast(getActivity(), String.format(messageFormat,
									answer.getUser().getName()));
							deleteAnswer(answer);
						} else {
							dismissLoadingDialog();
						}
					}
				}, answer));
		if (isLoading) {
			showLoadingDialog();
		}
	}
	/**
	 * Shows an OK dialog with an empty title. The target fragment is set so this fragment receives
	 * the dialog's close callbacks, which all do nothing.
	 */
	private void promptUser(){
		MessageDialogHelper dialog = MessageDialogHelper.newIntance(
											MessageDialogHelper.DIALOG_TYPE_OK, "", 
											getResources().getString(R.string.added_archive));
		dialog.setCancelable(true);
		dialog.setTargetFragment(this, -1);
		dialog.show(getFragmentManager(), null);
	}
	
	AnswersView.ScrollViewListener onLoadMore = new AnswersView.ScrollViewListener(){
		@Override
		public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
			// Checks the distance from the bottom of the last child to the bottom of the visible
			// area. Example: bottom 2000, height 800 and scrollY 1200 give a diff of 0, which
			// triggers loadMore.
			View view = scrollView.getChildAt(scrollView
	                .getChildCount() - 1);
	        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView
	                .getScrollY()));
			if(diff <=0)
				loadMore();
		}
	};
	
	//#endregion

	@Override
	public void onButtonOKClicked(String dialogMessage) {
	}

	@Override
	public void onButtonCancelClicked(String dialogMessage) {
		//Do nothing
		
	}
	
	@Override
	public void onButtonNeutralClicked(String dialogMessage) {
	}
	
}
