/*
 * Lets the user write a question, pick a city and post it. The Post action stays disabled until
 * the trimmed text is non-empty and a location is chosen. verifyData rechecks this after each text
 * change and after a city comes back from the city picker. The Question object is built up across
 * these steps and sent whole by postQuestion, and a successful response finishes the host
 * activity.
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
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.peldebex.helper.UiHelper;
import com.peldebex.helper.UiUtils;
import com.peldebex.model.Question;
import com.peldebex.model.UserLocation;
import com.peldebex.request.PostFormNewQuestionRequest;
import com.peldebex.tripple.BaseActivity;
import com.peldebex.tripple.R;
import com.peldebex.view.CustomInputViewAddQuestion;

public class NewQuestionFragment extends BaseFragment implements View.OnClickListener, Response.Listener<Question>,
        CustomInputViewAddQuestion.InputViewInterface {
	
	@InjectView(R.id.btn_new_question_select_city) protected Button mBtnSelectCity;
	@InjectView(R.id.input_view) protected CustomInputViewAddQuestion mInputView;
    private Question mQuestion;

    public NewQuestionFragment() {
    	super();
        // The question is built on this one object while the user edits.
        mQuestion = new Question();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
	    getParentCustomActionBar().reset()
	    						  .setTitle(R.string.new_question_title)
	    						  .setImageActionLeft(R.drawable.ico_nav_close_black_selector, (BaseActivity) getActivity())
				    			  .setTextActionRight(null, R.string.post, this);
        setContentView(inflater.inflate(R.layout.fragment_new_question, container, false));
	    initView();
        return getContentView();
    }

    @Override
    public void onPause() {
        super.onPause();
        UiUtils.hideKeyboard(getActivity(), mInputView);
    }

    @Override
    protected void initView() {
	    ButterKnife.inject(this, getContentView());
	    // Post starts disabled; verifyData enables it once the data is complete.
	    getParentCustomActionBar().getTvActionRight().setEnabled(false);
	    mBtnSelectCity.setOnClickListener(this);
	    mInputView.setDelegate(this);
	    mInputView.registerBounder(getContentView());
    }
    

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
		super.onActivityResult(requestCode, resultCode, dataIntent);
		// Only an OK result from the city picker counts, and the chosen UserLocation arrives under
		// the DATA_BUNDLE key.
		if (requestCode == UiHelper.REQUEST_CODE_SELECT_CITY && resultCode == Activity.RESULT_OK) {
	    	Bundle bundle = dataIntent.getExtras();
	    	UserLocation model =  bundle.getParcelable("DATA_BUNDLE");
	    	mQuestion.setLocation(model);
			mBtnSelectCity.setText(model.getCityCountryNameWithComma());
			verifyData();
	    }
	}

    @Override
    public void onClick(View v) {
		UiUtils.hideKeyboard(getActivity(), v);
	    switch (v.getId()) {
	        case R.id.tv_right_actionbar:
	       	 	// The check runs again on tap, which also copies the latest input text into the
	       	 	// question before posting.
	       	 	if (isDataAvailable()) {
	       	 		postQuestion();
	       	 	}
	       	 	break;
	       	case R.id.btn_new_question_select_city:
				UiHelper.startSelectCityFragmentActivity(this, UiHelper.REQUEST_CODE_SELECT_CITY);
				break;
			default:
				break;
	    }
    }

    private void verifyData() {
    	getParentCustomActionBar().getTvActionRight().setEnabled(isDataAvailable());
    }

    /**
     * Has a side effect: it copies the trimmed input into the question, so the content posted is
     * whatever was last checked here. Example: an input of "  " becomes empty and returns false.
     */
    public boolean isDataAvailable() {
    	mQuestion.setContent(mInputView.getText().trim());
        return !TextUtils.isEmpty(mQuestion.getContent()) && mQuestion.getLocation() != null;
    }

    private void postQuestion() {
        boolean isLoading = addToVolleyRequestQueue(new PostFormNewQuestionRequest(getActivity(), this, this, mQuestion));
        if (isLoading) {
            showLoadingDialog();
        }
    }

	@Override
	public void onResponse(Question response) {
		dismissLoadingDialog();
		// Signals success to the calling activity with RESULT_OK and closes the screen.
		getActivity().setResult(Activity.RESULT_OK); 
		getActivity().finish();
	}
	


	@Override
	public void onInputTextFocus() {
		
	} 
	
	@Override
	public void onInputTextChanged(String text) {
		verifyData();
	}
}
