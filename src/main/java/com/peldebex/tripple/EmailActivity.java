/*
 * Checks the stored profile's activation before showing any layout, and Boolean.TRUE.equals treats
 * a null flag as not activated. Otherwise it shows the institution e-mail fragment and gives its
 * fragments a shared progress dialog and fragment switching.
 */
package com.peldebex.tripple;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.peldebex.fragment.InstitutionEmailFragment;

/**
 * Sign-up step after the Facebook login: an activated user goes straight on to MainActivity,
 * others are asked for their institution e-mail.
 */
public class EmailActivity extends BaseActivity {

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Boolean.TRUE.equals(TrippleApplication.getUserProfile().isActivated())) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            // Returns before the layout and the progress dialog are created.
            return;
        }
        setContentView(R.layout.activity_email);
        mProgressDialog = new ProgressDialog(this);
        // On recreation the fragment manager restores the current fragment itself, so adding one
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            switchFragment(new InstitutionEmailFragment(), "institution_email_tag");
        }
    }

    public void showProgressDialog(String msg) {
        // Does nothing when the dialog is already showing, which keeps its first message, or when
        // the activity is finishing.
        if (!mProgressDialog.isShowing() && !isFinishing()) {
            mProgressDialog.setMessage(msg);
            mProgressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void switchFragment(Fragment fragment, String tag) {
        // Replaces the current fragment without adding it to the back stack, so Back leaves the
        // activity instead of returning to the previous fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_email_content, fragment, tag).commit();
    }
}
