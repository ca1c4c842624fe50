package com.peldebex.tripple;

import android.app.Activity;
import android.content.Intent;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: each starts from the stand-ins' seed and ends the app's process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Parse makes Android's SSLCertificateSocketFactory the process's HTTPS default, and under Robolectric that one
     * cannot make sockets: the JVM's own stands in for the device's.
     */
    @Before
    public void setUpHost() throws Exception {
        Screens.resetStubs();
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
    }

    @After
    public void endProcess() throws Exception {
        Screens.endProcess();
    }

    /** From the launcher, with the seed user's Facebook session, through login to the running MainActivity. */
    protected MainActivity startLoggedIn(String fbToken) throws Exception {
        Screens.openFacebookSession(RuntimeEnvironment.getApplication(), fbToken);
        Activity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        assertTrue(Screens.waitFor(() -> shadowOf(onBoarding).peekNextStartedActivity() != null, 10000));
        Activity email = Robolectric.buildActivity(EmailActivity.class, shadowOf(onBoarding).getNextStartedActivity())
                .setup().get();
        Intent main = shadowOf(email).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }
}
