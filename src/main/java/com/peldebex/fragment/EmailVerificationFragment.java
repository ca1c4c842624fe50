/*
 * Screen asking the user to verify their email, with a dismiss action and a resend action. Dismiss
 * closes the active Facebook session, clearing its token, and returns to onboarding with a fade.
 * Resend queues a UserUpdateEmailRequest for the email passed in through newInstance, and shows
 * the host EmailActivity's progress dialog while it runs. Both request listeners close that dialog
 * first, then show a message dialog only while the fragment is still added. Dialog buttons call
 * back into the three empty listener methods, so closing a message does nothing more.
 */
package com.peldebex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.Session;
import com.peldebex.helper.MessageDialogHelper;
import com.peldebex.model.UpdateUserEmailResponse;
import com.peldebex.request.UserUpdateEmailRequest;
import com.peldebex.tripple.EmailActivity;
import com.peldebex.tripple.MyVolleySingleton;
import com.peldebex.tripple.OnBoardingActivity;
import com.peldebex.tripple.R;
import com.peldebex.view.CustomTextView;

public class EmailVerificationFragment extends Fragment implements MessageDialogHelper.OnCloseDialogListener {

    /**
     * This is the argument key under which newInstance stores the email and onCreateView reads it
     * back.
     */
    public static final String EMAIL_KEY = "email";

    ImageView ivDismiss;
    CustomTextView tvResend;
    EmailActivity parentAct;
    String currentEmail;

    public static EmailVerificationFragment newInstance(String email) {
        EmailVerificationFragment fragment = new EmailVerificationFragment();
        Bundle args = new Bundle();
        args.putString(EMAIL_KEY, email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_email_verification, container, false);
        // The cast means only an EmailActivity can host this fragment; the resend path uses its
        // progress dialog.
        parentAct = (EmailActivity) getActivity();
        ivDismiss = (ImageView) view.findViewById(R.id.iv_dismiss);
        ivDismiss.setOnClickListener(onDismissClicked);

        tvResend = (CustomTextView) view.findViewById(R.id.tv_resend);
        tvResend.setOnClickListener(onResendClicked);
        // Without arguments, currentEmail stays null, and the resend click expects it to be set.
        if (getArguments() != null) {
            currentEmail = getArguments().getString(EMAIL_KEY);
        }
        return view;
    }

    private View.OnClickListener onDismissClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The Facebook token is cleared first; then onboarding opens and this activity
            // finishes.
            Session.getActiveSession().closeAndClearTokenInformation();
            Intent intent = new Intent(getActivity(), OnBoardingActivity.class);
            startActivity(intent);
            getActivity().finish();
            // Called right after startActivity and finish, so the fade replaces the default
            // transition for this switch.
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    };

    private View.OnClickListener onResendClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty email sends nothing and shows no message.
            if (!currentEmail.isEmpty()) {
                boolean isLoading = MyVolleySingleton.addToRequestQueue(parentAct, new UserUpdateEmailRequest(mErrorListener,
                        mResendEmailListener, currentEmail));
                // The progress dialog is shown only when queueing reports true; both listeners
                // below dismiss it.
                if (isLoading) {
                    parentAct.showProgressDialog(parentAct.getString(R.string.resending));
                }
            }
        }
    };

    Response.Listener<UpdateUserEmailResponse> mResendEmailListener = new Response.Listener<UpdateUserEmailResponse>() {
        @Override
        public void onResponse(UpdateUserEmailResponse updateUserEmailResponse) {
            parentAct.dismissProgressDialog();
            // A null response, or one that comes after the screen has gone, closes the progress
            // dialog and shows no message.
            if (updateUserEmailResponse != null && isAdded()) {
                MessageDialogHelper messageDialog = MessageDialogHelper.newIntance(MessageDialogHelper.DIALOG_TYPE_OK, "", getResources().getString(R.string.resend_email_done));
                messageDialog.setTargetFragment(EmailVerificationFragment.this, 0);
                messageDialog.show(getFragmentManager(), null);
            }
        }
    };

    Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("Error === ", error.toString());
            parentAct.dismissProgressDialog();
            // getResources throws when the fragment is not attached, so a late error only closes
            // the progress dialog.
            if (!isAdded()) {
                return;
            }
            // Every request error is shown as an invalid email, whatever its cause.
            MessageDialogHelper messageDialog = MessageDialogHelper.newIntance(MessageDialogHelper.DIALOG_TYPE_OK, getResources().getString(R.string.error), getResources().getString(R.string.email_not_valid));
            messageDialog.setTargetFragment(EmailVerificationFragment.this, 0);
            messageDialog.show(getFragmentManager(), null);
        }
    };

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
