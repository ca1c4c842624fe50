/*
 * Exercises login from OnBoardingActivity. A Facebook session opened beforehand through Screens is
 * picked up on launch, the app stores an access token and the profile, and then it routes to
 * EmailActivity. That step shows the institution e-mail form to a user who is not activated and
 * forwards an activated one to MainActivity. A refused token clears the login and relaunches
 * onboarding with a session-expired toast. Profile and token kept in TrippleApplication and
 * PreferenceHelper carry over between activity launches within one test.
 */
package com.peldebex.tripple;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.peldebex.fragment.InstitutionEmailFragment;
import com.peldebex.helper.PreferenceHelper;
import com.parse.ParseInstallation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestCase {

    @Test
    public void facebookLoginKeepsProfileAndGoesToEmailStep() throws Exception {
        Screens.openFacebookSession(RuntimeEnvironment.getApplication(), Screens.DAVE);
        Activity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();

        // Login finishes only after network replies, so the test polls up to 10 s. peek leaves the
        // intent in place for the get that follows.
        assertTrue(Screens.waitFor(() -> shadowOf(onBoarding).peekNextStartedActivity() != null, 10000));
        Intent next = shadowOf(onBoarding).getNextStartedActivity();
        assertEquals(EmailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Dave", TrippleApplication.getUserProfile().getFirstName());
        assertFalse(PreferenceHelper.getAccessToken().isEmpty());
        // The Parse installation is tagged under "UserId" with the same id as the logged-in
        // profile.
        assertEquals(TrippleApplication.getUserProfile().getId(),
                ParseInstallation.getCurrentInstallation().getString("UserId"));

        // not activated: the institution e-mail step shows
        EmailActivity email = Robolectric.buildActivity(EmailActivity.class, next).setup().get();
        assertFalse(email.isFinishing());
        assertTrue(email.getSupportFragmentManager().findFragmentById(R.id.fl_email_content)
                instanceof InstitutionEmailFragment);
    }

    @Test
    public void activatedUserGoesOnToMainAndResumesWithoutLoggingInAgain() throws Exception {
        Screens.openFacebookSession(RuntimeEnvironment.getApplication(), Screens.ALICE);
        Activity first = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        assertTrue(Screens.waitFor(() -> shadowOf(first).peekNextStartedActivity() != null, 10000));
        Activity email = Robolectric.buildActivity(EmailActivity.class, shadowOf(first).getNextStartedActivity())
                .setup().get();
        // For an activated user, EmailActivity finishes itself during setup and starts
        // MainActivity in its place.
        assertTrue(email.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(email).getNextStartedActivity().getComponent().getClassName());

        // the next screen comes at once, without a request to the stand-in
        Activity second = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        assertEquals(EmailActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedTokenLogsOutWithSessionExpiredMessage() throws Exception {
        Screens.openFacebookSession(RuntimeEnvironment.getApplication(), "fbtoken-unknown");
        Activity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();

        assertTrue(Screens.waitFor(() -> shadowOf(onBoarding).peekNextStartedActivity() != null, 10000));
        Intent next = shadowOf(onBoarding).getNextStartedActivity();
        // An unknown token leads back to OnBoardingActivity, not forward, with both profile and
        // access token cleared.
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
        assertNull(TrippleApplication.getUserProfile());
        assertNull(PreferenceHelper.getAccessToken());

        // The toast is checked only after the relaunch intent has been built into a new activity,
        // so it is the new onboarding that reports the expired session.
        Robolectric.buildActivity(OnBoardingActivity.class, next).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.prompt_session_expire),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledFacebookLoginTakesTheLoadingDialogDown() throws Exception {
        Activity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        onBoarding.findViewById(R.id.layout_fb_login).performClick();
        // The click's work is let run before the Facebook activity and the loading dialog are
        // looked up.
        idle(0);
        ShadowActivity.IntentForResult facebook = shadowOf(onBoarding).getNextStartedActivityForResult();
        assertNotNull(facebook);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotNull(loading);

        // the Graph "me" request of the session still opening brings no user; then the user backs out of Facebook
        assertTrue(Screens.waitFor(() -> !loading.isShowing(), 10000));
        // Cancelling returns RESULT_CANCELED with no data. The dialog must stay down, and a second
        // tap must still start a fresh Facebook login, so the flow is not left stuck.
        shadowOf(onBoarding).callOnActivityResult(facebook.requestCode, Activity.RESULT_CANCELED, null);
        assertFalse(loading.isShowing());
        onBoarding.findViewById(R.id.layout_fb_login).performClick();
        assertNotNull(shadowOf(onBoarding).getNextStartedActivityForResult());
    }
}
