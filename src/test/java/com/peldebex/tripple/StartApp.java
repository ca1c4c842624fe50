/*
 * Drives the app from its launcher screen onward inside Robolectric and prints the texts of each
 * screen it reaches, as a walk-through with no assertions. start() resets the stubs, points HTTPS
 * at the JVM's TLS and opens a Facebook session for the seed token. It then loops: build the
 * activity from the current intent, wait for it to start another, print its texts, and follow the
 * started intent until none is left.
 */
package com.peldebex.tripple;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): Robolectric plays the Android host. It creates the manifest's Application, hands the app the
 * Facebook session of a seed user (-Dfb.token, Alice by default), starts the launcher activity the manifest names,
 * then each screen that one starts, and prints what each shows. Run with `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Screens.resetStubs();
        // As in AppTestCase: the JVM's TLS sockets stand in for the device's, which Parse makes the default.
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + context.getClass().getName());
        Screens.openFacebookSession(context, System.getProperty("fb.token", Screens.ALICE));
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Peeking leaves the started intent queued for getNextStartedActivity below. The
            // wait's outcome is ignored, so a screen that starts nothing is still printed, and the
            // null intent it yields then ends the loop.
            Screens.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            for (String text : Screens.texts(activity)) {
                System.out.println("  " + text);
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }
}
