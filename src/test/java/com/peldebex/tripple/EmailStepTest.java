/*
 * Tests the step where a user who is signed in but not yet activated gives an institution e-mail
 * address. emailStep opens a Facebook session, lets OnBoardingActivity forward to the next screen,
 * builds EmailActivity from that intent and idles through its opening animation. submit fills in
 * the agree box and the address and taps next. server reads the user record or mailing list back
 * over HTTP, and latestDialogMessage reads the alert that is showing. Tests check which fragment
 * sits in fl_email_content, which dialog shows and what the server recorded.
 */
package com.peldebex.tripple;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.facebook.Session;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.peldebex.fragment.EmailVerificationFragment;
import com.peldebex.fragment.InstitutionEmailFragment;
import com.peldebex.fragment.WebViewFragment;
import com.peldebex.helper.PreferenceHelper;
import com.peldebex.helper.UiHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The institution e-mail step of a signed-in user who is not activated yet (Dave). */
public class EmailStepTest extends AppTestCase {

    /**
     * Set anew by every emailStep call, so a second call replaces it. It is kept so a test can
     * destroy the screen while a request is still running.
     */
    private ActivityController<EmailActivity> emailController;

    private EmailActivity emailStep() throws Exception {
        Screens.openFacebookSession(RuntimeEnvironment.getApplication(), Screens.DAVE);
        ActivityController<OnBoardingActivity> controller = Robolectric.buildActivity(OnBoardingActivity.class).setup();
        Activity onBoarding = controller.get();
        // OnBoardingActivity chooses its next screen in the background, so the test waits for a
        // started activity. peek leaves the intent in place for getNextStartedActivity below.
        assertTrue(Screens.waitFor(() -> shadowOf(onBoarding).peekNextStartedActivity() != null, 10000));
        controller.pause().stop().destroy(); // it finished
        emailController = Robolectric.buildActivity(EmailActivity.class,
                shadowOf(onBoarding).getNextStartedActivity()).setup();
        EmailActivity email = emailController.get();
        // the logo slides in, then the welcome and the e-mail field fade in
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        return email;
    }

    private static void submit(EmailActivity email, boolean agree, String address) {
        ((CheckBox) email.findViewById(R.id.cb_agree)).setChecked(agree);
        ((EditText) email.findViewById(R.id.et_school_email)).setText(address);
        email.findViewById(R.id.tv_next).performClick();
        // Runs the work posted by the click, so any validation dialog is already up when submit
        // returns. Server replies still need waitFor.
        ShadowLooper.idleMainLooper();
    }

    /** The stand-in's reply to a GET with the app's access token. */
    private static JsonElement server(String path) throws Exception {
        // The access token is read from preferences on each call, so it is the token of the
        // session the app is currently signed in with.
        URL url = new URL("http://api-staging.example" + path + "?access_token=" + PreferenceHelper.getAccessToken());
        // try-with-resources closes the stream even if parsing fails.
        try (InputStreamReader in = new InputStreamReader(url.openStream(), "UTF-8")) {
            return JsonParser.parseReader(in);
        }
    }

    private static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when there is no alert or the latest one was dismissed. After a dismiss, a
        // wait for the next expected message therefore stays false until that dialog is up.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void institutionAddressIsSentAndVerificationFollows() throws Exception {
        EmailActivity email = emailStep();
        assertTrue(email.getSupportFragmentManager().findFragmentById(R.id.fl_email_content)
                instanceof InstitutionEmailFragment);
        assertTrue(Screens.texts(email).contains(email.getString(R.string.welcome, "Dave")));
        assertTrue(email.findViewById(R.id.et_school_email).isShown());

        submit(email, true, "dave.novak@cuni.ac.cz");
        assertTrue(Screens.waitFor(() -> email.getSupportFragmentManager().findFragmentById(R.id.fl_email_content)
                instanceof EmailVerificationFragment, 10000));
        assertEquals("dave.novak@cuni.ac.cz", email.getSupportFragmentManager()
                .findFragmentById(R.id.fl_email_content).getArguments().getString(EmailVerificationFragment.EMAIL_KEY));
        String daveId = TrippleApplication.getUserProfile().getId();
        // A supported address activates the user on the server.
        assertTrue(server("/users/" + daveId).getAsJsonObject().get("activated").getAsBoolean());
    }

    @Test
    public void termsThenAddressAreCheckedBeforeAnythingIsSent() throws Exception {
        EmailActivity email = emailStep();
        submit(email, false, "dave.novak@cuni.ac.cz");
        // Terms are checked first: with the box unchecked, even a well-formed address only gets
        // the terms dialog.
        assertEquals(email.getString(R.string.accept_terms_conds_first), latestDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // With the terms accepted, the address itself is checked, and this one is refused as not
        // valid.
        submit(email, true, "dave.novak@cuni");
        assertEquals(email.getString(R.string.email_not_valid), latestDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // The condition is always false, so this gives any stray request 300 ms to land before the
        // test checks that nothing changed.
        Screens.waitFor(() -> false, 300);
        assertTrue(email.getSupportFragmentManager().findFragmentById(R.id.fl_email_content)
                instanceof InstitutionEmailFragment);
        String daveId = TrippleApplication.getUserProfile().getId();
        assertFalse(server("/users/" + daveId).getAsJsonObject().get("activated").getAsBoolean());
    }

    @Test
    public void refusedAddressOffersMailingListWhichStartsOver() throws Exception {
        EmailActivity email = emailStep();
        // The server refuses this domain, so email_not_supported is shown with a choice to join
        // the mailing list.
        submit(email, true, "dave.novak@mail.example.com");
        assertTrue(Screens.waitFor(() -> email.getString(R.string.email_not_supported).equals(latestDialogMessage()),
                10000));

        // Choosing the mailing list sends the user back to OnBoardingActivity, finishes this
        // screen and closes the Facebook session.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(() -> shadowOf(email).peekNextStartedActivity() != null, 10000));
        assertEquals(OnBoardingActivity.class.getName(),
                shadowOf(email).getNextStartedActivity().getComponent().getClassName());
        assertTrue(email.isFinishing());
        assertTrue(Session.getActiveSession().isClosed());
        // The mailing list holds exactly the refused address, as a one-element JSON array.
        assertEquals("[\"dave.novak@mail.example.com\"]", server("/mailing_list").toString());
    }

    @Test
    public void termsLinkOpensTheTermsPage() throws Exception {
        EmailActivity email = emailStep();
        email.findViewById(R.id.tv_agree_terms_conds).performClick();
        Intent intent = shadowOf(email).getNextStartedActivity();
        assertEquals(WebViewFragment.class.getName(), intent.getStringExtra(UiHelper.ACTIVITY_FRAGMENT_CLASS));

        Activity page = Robolectric.buildActivity(SubFragmentActivity.class, intent).setup().get();
        assertTrue(Screens.texts(page).contains(page.getString(R.string.settings_terms_conditions)));
        WebView web = (WebView) page.findViewById(R.id.wv_webview);
        // The web view must load exactly the url entry of the FRAGMENT_PARAMS map that was passed
        // in the intent.
        assertEquals(((HashMap<?, ?>) intent.getSerializableExtra(UiHelper.FRAGMENT_PARAMS)).get("url"),
                shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Needs a screen from emailStep. It submits a valid address and waits until the verification
     * fragment replaces the e-mail form.
     */
    private static EmailVerificationFragment verification(EmailActivity email) throws Exception {
        submit(email, true, "dave.novak@cuni.ac.cz");
        assertTrue(Screens.waitFor(() -> email.getSupportFragmentManager().findFragmentById(R.id.fl_email_content)
                instanceof EmailVerificationFragment, 10000));
        return (EmailVerificationFragment) email.getSupportFragmentManager().findFragmentById(R.id.fl_email_content);
    }

    @Test
    public void verificationScreenResendsThenDismissesToTheStart() throws Exception {
        EmailActivity email = emailStep();
        verification(email);
        email.findViewById(R.id.tv_resend).performClick();
        assertTrue(Screens.waitFor(() -> email.getString(R.string.resend_email_done).equals(latestDialogMessage()),
                10000));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Dismissing verification returns to OnBoardingActivity and closes the session.
        email.findViewById(R.id.iv_dismiss).performClick();
        assertEquals(OnBoardingActivity.class.getName(),
                shadowOf(email).getNextStartedActivity().getComponent().getClassName());
        assertTrue(email.isFinishing());
        assertTrue(Session.getActiveSession().isClosed());
    }

    @Test
    public void resendAnsweredAfterTheScreenIsClosedIsLetGo() throws Exception {
        EmailActivity email = emailStep();
        verification(email);
        email.findViewById(R.id.tv_resend).performClick();
        // The latest dialog right after the tap is the one shown while the resend is running.
        Dialog resending = ShadowDialog.getLatestDialog();
        email.findViewById(R.id.iv_dismiss).performClick();
        // The screen is destroyed before the reply arrives. The test passes if that dialog closes
        // anyway without a crash.
        emailController.pause().stop().destroy();
        assertTrue(Screens.waitFor(() -> !resending.isShowing(), 10000));
    }

    @Test
    public void requestsRefusedByTheServerShowTheirErrors() throws Exception {
        EmailActivity email = emailStep();
        verification(email);
        Screens.resetStubs(); // the server no longer knows the session
        // With the session unknown to the server, the resend's error shows as email_not_valid.
        email.findViewById(R.id.tv_resend).performClick();
        assertTrue(Screens.waitFor(() -> email.getString(R.string.email_not_valid).equals(latestDialogMessage()),
                10000));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // A second e-mail step starts over with a new session and replaces emailController.
        EmailActivity other = emailStep();
        submit(other, true, "dave.novak@mail.example.com");
        assertTrue(Screens.waitFor(() -> other.getString(R.string.email_not_supported).equals(latestDialogMessage()),
                10000));
        // Stubs are reset after the refusal dialog shows but before the mailing-list choice. That
        // request then fails with prompt_could_not_add_email, and no activity is started.
        Screens.resetStubs();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(() -> other.getString(R.string.prompt_could_not_add_email)
                .equals(latestDialogMessage()), 10000));
        assertNull(shadowOf(other).peekNextStartedActivity());
    }
}
