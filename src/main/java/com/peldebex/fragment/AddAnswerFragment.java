/*
 * Shows a question handed in through the fragment arguments and lets the user post an answer to
 * it, with typed text and chosen activities. onCreateView wires the action bar's Post button to
 * onClick, inflates and prepares the views, then loads the Question under "DATA_BUNDLE" into
 * mQuestion. A Post click is checked by isDataAvailable, then postAnswer fills mAnswer and queues
 * a Volley request. onResponse, on success, merges the server reply into mAnswer and returns it to
 * the calling activity with RESULT_OK before finishing.
 */
package com.peldebex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.InjectView;

import com.android.volley.Response;
import com.peldebex.helper.UiUtils;
import com.peldebex.model.Answer;
import com.peldebex.model.AnswerResponse;
import com.peldebex.model.Question;
import com.peldebex.request.PostJsonAddAnswerRequest;
import com.peldebex.tripple.BaseActivity;
import com.peldebex.tripple.R;
import com.peldebex.view.ActivitiesView;
import com.peldebex.view.CustomAvatar;
import com.peldebex.view.CustomInputView;

public class AddAnswerFragment extends BaseFragment implements
        View.OnClickListener, Response.Listener<AnswerResponse>, CustomInputView.InputViewInterface {

    @InjectView(R.id.tv_ask_answer_location_name)
    protected TextView mTvLocationName;
    @InjectView(R.id.view_custom_avatar)
    protected CustomAvatar mCustomAvatar;
    @InjectView(R.id.tv_question_content)
    protected TextView mTvContent;
    @InjectView(R.id.tv_question_update_time)
    protected TextView tvUpdateTime;
    @InjectView(R.id.view_activities)
    protected ActivitiesView mActivitiesView;
    @InjectView(R.id.input_view)
    protected CustomInputView mInputView;

    private Question mQuestion;
    private Answer mAnswer;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        getParentCustomActionBar()
                .reset()
                .setTitle(R.string.answer_title)
                .setImageActionLeft(R.drawable.ico_nav_close_black_selector,
                        (BaseActivity) getActivity())
                .setTextActionRight(null, R.string.post, this);

        setContentView(inflater.inflate(R.layout.fragment_add_answer, container, false));
        // initView clears tvUpdateTime, so it must run before updateData; in the other order the
        // question's update time would be blanked.
        initView();

        mAnswer = new Answer();

        Bundle args = getArguments();
        // The fragment must be created with an arguments Bundle, since args is dereferenced
        // without a null check.
        Question question = args.getParcelable("DATA_BUNDLE");
        updateData(question);

        return getContentView();
    }

    @Override
    protected void initView() {
        tvUpdateTime.setText("");
        // Passes a limit of 3 to the activity picker, whose getSelectedActivityIDs later fills the
        // answer.
        mActivitiesView.setSelectedLimit(3);
        mInputView.setDelegate(this);
        mInputView.registerBounder(findViewById(R.id.view_content_bounder));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Input focus follows the lifecycle: released on pause, requested again on resume.
        mInputView.setInputFocus(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        mInputView.setInputFocus(true);
    }

    private void updateData(Question model) {
        mQuestion = model;

        // With a null question the views keep their layout text and tvUpdateTime stays empty.
        if (mQuestion != null) {
            mTvLocationName.setText(mQuestion.getLocation().getCityCountryNameWithComma());
            mCustomAvatar.updateData(mQuestion.getPoster());
            mTvContent.setText(mQuestion.getContent());
            tvUpdateTime.setText(mQuestion.getUpdateTime());
        }
    }

    @Override
    public void onClick(View v) {
        // Runs for every click routed here, before the id is checked.
        UiUtils.hideKeyboard(getActivity(), v);

        switch (v.getId()) {
            case R.id.tv_right_actionbar:
                if (isDataAvailable()) {
                    postAnswer();
                }
                break;
            default:
                break;
        }
    }

    private void postAnswer() {
        mAnswer.setQuestionId(mQuestion.getId());
        // Stores trimmed text, matching the trimmed emptiness test in isDataAvailable.
        mAnswer.setContent(mInputView.getText().trim());
        mAnswer.setActivities(mActivitiesView.getSelectedActivityIDs());

        // The dialog is shown only when the request was queued; onResponse is the only place here
        // that dismisses it.
        boolean isLoading = addToVolleyRequestQueue(new PostJsonAddAnswerRequest(getActivity(),
                this, this, mAnswer));
        if (isLoading) {
            showLoadingDialog();
        }
    }

    @Override
    public void onResponse(AnswerResponse response) {
        dismissLoadingDialog();
        // Merges server fields into the locally built answer, so the parcel returned below carries
        // both.
        mAnswer.update(response);

        Intent returnIntent = new Intent();
        Bundle dataBundle = new Bundle();
        dataBundle.putParcelable("DATA_BUNDLE", mAnswer);
        returnIntent.putExtras(dataBundle);
        getActivity().setResult(Activity.RESULT_OK, returnIntent);
        getActivity().finish();
    }

    /**
     * Returns true only when the activities view reports valid data and the trimmed input is
     * non-empty. Input of "   " trims to "", shows the enter-answer toast and returns false. When
     * the activities check fails, no toast is shown here.
     */
    public boolean isDataAvailable() {
        boolean isAvailable = false;

        if (mActivitiesView.isDataAvailable()) {
            if (TextUtils.isEmpty(mInputView.getText().trim())) {
                UiUtils.makeShortToast(getActivity(), R.string.alert_enter_answer);
            } else {
                isAvailable = true;
            }
        }

        return isAvailable;
    }

    @Override
    public void onInputTextFocus() {
        // Focus on the text input is answered by moving focus to the activities view.
        mActivitiesView.requestFocus();
    }

    @Override
    public void onInputTextChanged(String text) {
    }

}
