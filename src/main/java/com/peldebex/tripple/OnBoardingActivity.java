/*
 * Shows an onboarding pager with a Facebook login button and turns a Facebook session into a
 * signed-in app user. fbSessionCallback reads the session state, the stored app access token and
 * the cached user profile. From these it either fetches the Graph user, signs in through
 * TrippleApplication.login, or goes straight to nextScreen. The callback is attached in onStart
 * and detached in onStop, and activity results are forwarded to the active session so login flows
 * can finish. A progress dialog built in initView covers running requests and is dismissed by
 * nextScreen or onErrorResponse.
 */
package com.peldebex.tripple;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.peldebex.adapter.OnBoardingAdapter;
import com.peldebex.helper.ConstantHelper;
import com.peldebex.helper.LogUtils;
import com.peldebex.helper.PreferenceHelper;
import com.peldebex.helper.UiHelper;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Arrays;

public class OnBoardingActivity extends FragmentActivity implements
        Response.ErrorListener {

    /**
     * Read from the SYNC_APP_DATA extra; when true, nextScreen returns RESULT_OK to the caller
     * instead of opening EmailActivity.
     */
    private boolean isSyncDataOnly;

    /**
     * Created in initView, which onCreate calls before any session work, so the show and dismiss
     * helpers always find it set.
     */
    private ProgressDialog progressDialog;

    /**
     * Runs on each session state change and routes the user based on the session,
     * PreferenceHelper's stored token and the cached profile.
     */
    private Session.StatusCallback fbSessionCallback = new Session.StatusCallback() {

        @Override
        public void call(Session session, SessionState state,
                         Exception exception) {
            LogUtils.w("fbAccessToken present: " + !TextUtils.isEmpty(session.getAccessToken()));
            if ((session.isOpened() || (session.getState() == SessionState.OPENING))) {
                if (TextUtils.isEmpty(session.getAccessToken())) {
                    // permitAll lifts every StrictMode thread check for the calling thread from
                    // this point on, not only for the request below.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                            .permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                    if (UiHelper.checkOnlineAndPromptIfNot(OnBoardingActivity.this)) {
                        // Stays up until nextScreen or onErrorResponse dismisses it, or until no
                        // user comes back (e.g. the login was cancelled).
                        showProgressDialog();
                        // Request the user data before signing in with the session token
                        Request.newMeRequest(session, new Request.GraphUserCallback() {
                            @Override
                            public void onCompleted(GraphUser user,
                                                    com.facebook.Response response) {
                                // A null user means the me request gave no profile, so the dialog
                                // is closed rather than left over the pager.
                                if (user != null) {
                                    loadAccountFbInfo(session.getAccessToken());
                                } else {
                                    dismissProgressDialog();
                                }

                            }

                        }).executeAsync();

                    }
                } else {
                    if (UiHelper.checkOnlineAndPromptIfNot(OnBoardingActivity.this)) {
                        // A stored app token plus an activated cached profile skips sign-in; with
                        // no profile, or one not activated, the Facebook token is sent to
                        // loadAccountFbInfo again.
                        if (!TextUtils.isEmpty(PreferenceHelper.getAccessToken())) {
                            LogUtils.w("app begin: user="
                                    + TrippleApplication.getUserProfile()
                                    + ", fbAccessToken present="
                                    + !TextUtils.isEmpty(session.getAccessToken()));
                            if ((TrippleApplication.getUserProfile() != null
                                    && TrippleApplication.getUserProfile().isActivated())) {
                                nextScreen();
                            } else {
                                loadAccountFbInfo(session.getAccessToken());
                            }
                        } else {
                            loadAccountFbInfo(session.getAccessToken());
                        }

                    } else {
                        // Offline path: the user moves on only when both a cached profile and a
                        // stored app token exist; otherwise the activity stays on the pager.
                        if ((TrippleApplication.getUserProfile() != null && !TextUtils.isEmpty(PreferenceHelper
                                .getAccessToken()))) {
                            nextScreen();
                        }

                    }
                }
            } else if (!session.isOpened()
                    && session.getState() != SessionState.OPENING) {
                // A session that is neither open nor opening still lets a returning user in, under
                // the same profile-plus-token rule as the offline case.
                LogUtils.i("session not established, make sure your hash is correct");
                if ((TrippleApplication.getUserProfile() != null && !TextUtils
                        .isEmpty(PreferenceHelper.getAccessToken()))) {
                    nextScreen();
                }

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);
        initView();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isSyncDataOnly = bundle
                    .getBoolean("SYNC_APP_DATA");
            if (bundle.getBoolean("IS_LOGOUT")) {
                UiHelper.makeLongToast(OnBoardingActivity.this,
                        R.string.prompt_session_expire);
                bundle.remove("IS_LOGOUT");
            }
        }

        // Reuses the active session when there is one; otherwise it restores one from saved state,
        // or creates a new one, and makes it active. A session with a cached token
        // (CREATED_TOKEN_LOADED) is then opened for read without a callback of its own.
        Session session = Session.getActiveSession();
        if (session == null) {
            if (savedInstanceState != null) {
                session = Session.restoreSession(this, null, fbSessionCallback,
                        savedInstanceState);
            }

            if (session == null) {
                session = new Session(this);
            }

            Session.setActiveSession(session);
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)
                    && !session.getState().isOpened()) {
                session.openForRead(new Session.OpenRequest(this)
                        .setCallback(null));
            }
        } else if (session.isOpened() && !session.isClosed()) {
            // An already open active session goes through openActiveSession with
            // fbSessionCallback, so the routing logic runs again for a user who is already logged
            // in.
            Session.openActiveSession(this, true, fbSessionCallback);
        }


    }

    private void initView() {
        progressDialog = new ProgressDialog(OnBoardingActivity.this);

        ViewPager viewPager = (ViewPager)findViewById(R.id.pager_on_boarding);
        viewPager.setAdapter(new OnBoardingAdapter(getSupportFragmentManager()));
        // Keeps two pages on each side of the current one alive while swiping.
        viewPager.setOffscreenPageLimit(2);

        CirclePageIndicator circleIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        circleIndicator.setViewPager(viewPager);

        RelativeLayout layoutFacebookLogin = (RelativeLayout) findViewById(R.id.layout_fb_login);
        layoutFacebookLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UiHelper.checkOnlineAndPromptIfNot(OnBoardingActivity.this)) {
                    Session session = Session.getActiveSession();
                    // A session that is neither open nor closed is opened directly with the
                    // permissions in ConstantHelper.FB_PERMISSIONS; in every other state
                    // openActiveSession is used, with login UI allowed.
                    if (!session.isOpened() && !session.isClosed()) {
                        session.openForRead(new Session.OpenRequest(OnBoardingActivity.this)
                                .setPermissions(Arrays.asList(ConstantHelper.FB_PERMISSIONS))
                                .setCallback(fbSessionCallback));
                    } else {
                        Session.openActiveSession(OnBoardingActivity.this, true, fbSessionCallback);
                    }
                }
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onCreate leaves an active session in place, so getActiveSession is expected to be
        // non-null here and in onStop.
        Session.getActiveSession().addCallback(fbSessionCallback);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with onStart so that session changes stop reaching this activity while it is
        // stopped.
        Session.getActiveSession().removeCallback(fbSessionCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes login results back to the session; without this an open request started by the
        // login button would not complete.
        Session.getActiveSession().onActivityResult(this, requestCode,
                resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Session session = Session.getActiveSession();
        // Lets restoreSession in onCreate bring the session back after the activity is recreated.
        Session.saveSession(session, outState);
    }

    private void showProgressDialog() {
        showProgressDialog(getString(R.string.loading));
    }

    private void showProgressDialog(String msg) {
        // Skips the call when a dialog is already up, so a second call keeps the first message, or
        // when the activity is finishing.
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Has two exits. In sync mode it finishes with RESULT_OK for the caller. Otherwise it opens
     * EmailActivity and finishes with a fade.
     */
    private void nextScreen() {
        LogUtils.w("next Screen");
        dismissProgressDialog();
        if (isSyncDataOnly) {
            setResult(RESULT_OK);
            finish();
        } else {
            Intent intent = new Intent(OnBoardingActivity.this, EmailActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    private void loadAccountFbInfo(String fbAccessToken) {
        LogUtils.i("load Account Fb Info");
        // Passes two callbacks to the login call, one that shows the loading dialog and one that
        // calls nextScreen, plus this activity, which is a Response.ErrorListener.
        boolean isLoading = TrippleApplication.login(fbAccessToken, this, new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        nextScreen();
                    }
                }
        );

        // On the path through the me request the "loading" dialog is already showing, so
        // showProgressDialog skips and the "signing" text never replaces it. It is shown only when
        // login reports true and no dialog is up yet.
        if (isLoading) {
            showProgressDialog(getString(R.string.signing));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        dismissProgressDialog();
        TrippleApplication.handleWsError(this, error);
    }
}
