/*
 * Runs a screen where a signed-in user types an institution email, ticks a terms checkbox and
 * submits the address. On creation the welcome text, email field and personal-email label are
 * hidden. A handler slides the second logo in after 1.5 s, and when that slide ends it fades the
 * three views in 0.5 s later. Next queues an update request: success moves the host EmailActivity
 * to the verification fragment, while an error shows a prompt whose button clears the Facebook
 * session and queues a mailing-list request for the same address. A mailing-list reply with
 * "success" true opens OnBoardingActivity and finishes the host.
 */
package com.peldebex.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.Session;
import com.peldebex.animation.CustomAnimation;
import com.peldebex.animation.CustomAnimationListener;
import com.peldebex.animation.FadeInAnimation;
import com.peldebex.animation.SlideInAnimation;
import com.peldebex.helper.LogUtils;
import com.peldebex.helper.MessageDialogHelper;
import com.peldebex.helper.UiHelper;
import com.peldebex.helper.Utils;
import com.peldebex.model.UpdateUserEmailResponse;
import com.peldebex.request.AddToMailingListRequest;
import com.peldebex.request.UserUpdateEmailRequest;
import com.peldebex.tripple.EmailActivity;
import com.peldebex.tripple.MyVolleySingleton;
import com.peldebex.tripple.OnBoardingActivity;
import com.peldebex.tripple.R;
import com.peldebex.tripple.TrippleApplication;
import com.peldebex.view.CustomEditText;
import com.peldebex.view.CustomTextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must be an EmailActivity, since onCreateView casts to it. This fragment receives
 * slide-end callbacks and is the target of its message dialogs, whose button callbacks here do
 * nothing.
 */
public class InstitutionEmailFragment extends Fragment implements CustomAnimationListener, MessageDialogHelper.OnCloseDialogListener{
    ImageView ivLogo1, ivLogo2;
    CustomTextView tvWelcome,tvNext;
    CustomTextView tvAgree;
    CustomEditText etSchoolEmail;
    CustomTextView tvPersonalEmail;
    CheckBox cbAgree;
    EmailActivity parentAct;
    /**
     * Same object as this; the update error listener sets it as the prompt's target so the prompt
     * can call signUpMailingList.
     */
    InstitutionEmailFragment seflFragment;
    /**
     * Replaced in onAnimationEnd, so it ends up holding the second handler; no posted callbacks
     * are removed anywhere in this class.
     */
    Handler myHandler;
    /**
     * Set only when Next is pressed, and reused by signUpMailingList, so the mailing-list request
     * sends the address from the last submit.
     */
    String email;
    /**
     * A dialog already shown under this tag is removed before a new prompt is added with it.
     */
    public static final String DIALOG_TAG = "dialog";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_institution_email, container, false);

        // The cast throws ClassCastException if the hosting activity is of another type.
        parentAct = (EmailActivity)getActivity();
        seflFragment = this;

        // A user profile must already be loaded; its first name fills the placeholder in the
        // welcome string.
        String firstName = TrippleApplication.getUserProfile().getFirstName();

        ivLogo1 = (ImageView) view.findViewById(R.id.iv_enter_email_logo1);
        ivLogo2 = (ImageView) view.findViewById(R.id.iv_enter_email_logo2);

        tvWelcome = (CustomTextView) view.findViewById(R.id.tv_welcome);
        tvWelcome.setText(getString(R.string.welcome,firstName));
        // These views stay invisible until mAnimateTextRunnable fades them in.
        tvWelcome.setVisibility(View.INVISIBLE);

        tvPersonalEmail = (CustomTextView)view.findViewById(R.id.tv_personal_email);
        tvPersonalEmail.setVisibility(View.INVISIBLE);
        tvAgree = (CustomTextView)view.findViewById(R.id.tv_agree_terms_conds);
        // ORs the underline flag in, so paint flags that are already set are kept.
        tvAgree.setPaintFlags(tvAgree.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvAgree.setOnClickListener(onAgreeClicked);
        cbAgree = (CheckBox) view.findViewById(R.id.cb_agree);
        etSchoolEmail = (CustomEditText) view.findViewById(R.id.et_school_email);
        etSchoolEmail.setVisibility(View.INVISIBLE);

        tvNext = (CustomTextView)view.findViewById(R.id.tv_next);
        tvNext.setOnClickListener(onNextClicked);
        myHandler = new Handler();
        // The field appears after this 1500 ms, plus the 1200 ms slide, plus the 500 ms posted in
        // onAnimationEnd: about 3.2 s in all.
        myHandler.postDelayed(mAnimateLogoRunnable, 1500);

        return view;
    }

    /**
     * The checks run in order, checkbox first and then the address. Example: a valid address with
     * the box unticked shows only the accept-terms message, and nothing is sent.
     */
    private View.OnClickListener onNextClicked = new View.OnClickListener()
    {

        @Override
        public void onClick(View v) {
            email = etSchoolEmail.getText().toString();

            if(!cbAgree.isChecked()) {
                MessageDialogHelper dialog = MessageDialogHelper.
                        newIntance(MessageDialogHelper.DIALOG_TYPE_OK, "", getResources().getString(R.string.accept_terms_conds_first));
                // The target lets the helper report button clicks through OnCloseDialogListener;
                // -1 is the request code.
                dialog.setTargetFragment(InstitutionEmailFragment.this, -1);
                dialog.show(getFragmentManager(), null);
                return;
            }

            // isEmpty short-circuits, so the validator only ever sees non-empty text.
            if(email.isEmpty() || !Utils.isEmailValidated(email))
            {
                MessageDialogHelper dialog = MessageDialogHelper.
                        newIntance(MessageDialogHelper.DIALOG_TYPE_OK, "", getResources().getString(R.string.email_not_valid));
                dialog.setTargetFragment(InstitutionEmailFragment.this, -1);
                dialog.show(getFragmentManager(), null);
            }
            else {
                // If this returns false, no progress dialog is opened. The response listeners
                // still call dismissProgressDialog.
                boolean isLoading = MyVolleySingleton.addToRequestQueue(parentAct, new UserUpdateEmailRequest(mUpdateEmailErrorListener, mUpdateUserEmailListener, email));
                if(isLoading) // we want to show loading dialog only if it is NOT getcached response
                    parentAct.showProgressDialog(getString(R.string.updating));

            }
        }
    };

    private View.OnClickListener onAgreeClicked = new View.OnClickListener()
    {

        @Override
        public void onClick(View v) {
            // Builds the extras for a WebViewFragment opened in a new activity, together with four
            // transition animation resources.
            HashMap<String, String> params = new HashMap<>();
            params.put("title", String.valueOf(R.string.settings_terms_conditions));
            params.put("url", "http://www.appmaker.example/#!terms/cabq");
            UiHelper.startFragmentActivityWithFragmentParams(parentAct,
                    WebViewFragment.class, -1, null, params,
                    R.anim.right_in, R.anim.left_out,
                    R.anim.left_in, R.anim.right_out);
        }
    };

    Response.Listener<UpdateUserEmailResponse> mUpdateUserEmailListener = new Response.Listener<UpdateUserEmailResponse>() {
        @Override
        public void onResponse(UpdateUserEmailResponse updateUserEmailResponse) {

            // The dialog is dismissed before the null check, so it closes even when the body is
            // null.
            parentAct.dismissProgressDialog();
            if(updateUserEmailResponse!=null) {
                // The verification screen gets the address echoed in the response, not the text
                // typed into the field.
                parentAct.switchFragment(EmailVerificationFragment.newInstance(updateUserEmailResponse.getEmail()), "email_verification_tag" );

            }
        }
    };

    public Response.Listener<JSONObject> mAddingEmailListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject addingEmailResponse) {

            parentAct.dismissProgressDialog();
            if(addingEmailResponse!=null) {

                try {
                    // getBoolean throws JSONException if "success" is missing or not a boolean.
                    // That exception is only logged, and the user stays on this screen with no
                    // message.
                    if (addingEmailResponse.getBoolean("success")) {
                        Intent intent = new Intent(parentAct, OnBoardingActivity.class);
                        startActivity(intent);
                        // overridePendingTransition is called right after finish, so the fade
                        // applies to this activity's exit.
                        parentAct.finish();
                        parentAct.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                } catch (JSONException e) {
                    LogUtils.printStackTrace(e);
                }
            }
        }
    };

    /**
     * Every failure of the update request, whatever its cause, leads to the mailing-list prompt
     * instead of a plain error message.
     */
    Response.ErrorListener mUpdateEmailErrorListener = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtils.d("Error === " , error.toString());
            parentAct.dismissProgressDialog();
            // Removing an earlier dialog in the same transaction leaves only one prompt on screen.
            // Because of addToBackStack, Back pops the dialog along with that transaction.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prevFrg = getFragmentManager().findFragmentByTag(DIALOG_TAG);
            if (prevFrg != null) {
                ft.remove(prevFrg);
            }
            ft.addToBackStack(null);

            // The prompt reaches this fragment only through the target set here.
            EmailPromptDialog dialog = new EmailPromptDialog();
            dialog.setTargetFragment(seflFragment, -1);
            dialog.show(ft, DIALOG_TAG);

        }
    };

    /**
     * Shows a titled error message with no retry. The stored email and the cleared session are
     * left as they are.
     */
    Response.ErrorListener mAddingEmailErrorListener = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error) {
            parentAct.dismissProgressDialog();
            LogUtils.d("Error === " , error.toString());

            MessageDialogHelper dialog = MessageDialogHelper.
                    newIntance(MessageDialogHelper.DIALOG_TYPE_OK, getString(R.string.error), getString(R.string.prompt_could_not_add_email));
            dialog.setTargetFragment(InstitutionEmailFragment.this, -1);
            dialog.show(getFragmentManager(), null);

        }
    };
    /**
     * Posted from onAnimationEnd, once the logo slide has finished.
     */
    private Runnable mAnimateTextRunnable = new Runnable() {
        @Override
        public void run() {
            new FadeInAnimation(tvWelcome).animate();
            new FadeInAnimation(etSchoolEmail).animate();
            new FadeInAnimation(tvPersonalEmail).animate();
        }
    };

    private Runnable mAnimateLogoRunnable = new Runnable() {
        @Override
        public void run() {
            // The second logo slides in relative to the first logo's on-screen position, and this
            // fragment is its end listener.
            int[] logoLoc = new int[2];
            ivLogo1.getLocationOnScreen(logoLoc);
            new SlideInAnimation(ivLogo2, logoLoc).setDirection(4).setListener(InstitutionEmailFragment.this).setDuration(1200L).animate();

        }
    };

    @Override
    public void onAnimationEnd(CustomAnimation animation) {

        // A new Handler is created for each slide end, and the previous one is dropped.
        myHandler = new Handler();
        myHandler.postDelayed(mAnimateTextRunnable, 500);
    }



    /**
     * The prompt has only a positive button. Its click casts the target to
     * InstitutionEmailFragment, so the prompt has to be shown with such a target, as
     * mUpdateEmailErrorListener does.
     */
    public static class EmailPromptDialog extends DialogFragment {

        @Override
        public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(null)
                    .setMessage(R.string.email_not_supported)
                    .setPositiveButton(R.string.email_me, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ((InstitutionEmailFragment)getTargetFragment()).signUpMailingList();
                        }
                    })
                    .create();
        }
    }

    public void signUpMailingList()
    {

        // The session token is cleared before the request is queued, so it stays cleared even if
        // the mailing-list request later fails.
        Session.getActiveSession().closeAndClearTokenInformation();

        boolean isLoading = MyVolleySingleton.addToRequestQueue(parentAct, new AddToMailingListRequest(mAddingEmailErrorListener, mAddingEmailListener, email));
        if(isLoading) // we want to show loading dialog only if it is NOT getcached response
            parentAct.showProgressDialog(getString(R.string.adding));
    }
    /**
     * These three callbacks are required by the OnCloseDialogListener interface; no dialog click
     * here needs any follow-up.
     */
    @Override
    public void onButtonOKClicked(String dialogMessage) {

    }

    @Override
    public void onButtonCancelClicked(String dialogMessage) {

    }

    @Override
    public void onButtonNeutralClicked(String dialogMessage) {

    }
}
