package com.peldebex.tripple;

import android.app.Activity;
import android.content.Intent;

import com.peldebex.fragment.InstitutionEmailFragment;
import com.peldebex.helper.PreferenceHelper;
import com.parse.ParseInstallation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestCase {

    @Test
    public void facebookLoginKeepsProfileAndGoesToEmailStep() throws Exception {
        Screens.openFacebookSession(RuntimeEnvironment.getApplication(), Screens.DAVE);
        Activity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();

        assertTrue(Screens.waitFor(() -> shadowOf(onBoarding).peekNextStartedActivity() != null, 10000));
        Intent next = shadowOf(onBoarding).getNextStartedActivity();
        assertEquals(EmailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Dave", TrippleApplication.getUserProfile().getFirstName());
        assertFalse(PreferenceHelper.getAccessToken().isEmpty());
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
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
        assertNull(TrippleApplication.getUserProfile());
        assertNull(PreferenceHelper.getAccessToken());

        Robolectric.buildActivity(OnBoardingActivity.class, next).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.prompt_session_expire),
                ShadowToast.getTextOfLatestToast());
    }
}
