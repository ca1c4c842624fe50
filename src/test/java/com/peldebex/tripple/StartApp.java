package com.peldebex.tripple;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): Robolectric plays the Android host. It creates the manifest's Application, starts the
 * launcher activity the manifest names, and prints what the screen shows. Run with `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Screens.waitFor(() -> false, 500);
        System.out.println("Application: " + context.getClass().getName());
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String text : Screens.texts(activity)) {
            System.out.println("  " + text);
        }
    }
}
