/*
 * Shared helpers for the Robolectric tests: they clear static state left by the last test, reload
 * the stub server's seed data, open a Facebook session the way a finished sign-in would, pump the
 * paused main looper until a condition holds, and collect the texts a screen shows. endProcess and
 * resetStubs belong between tests, before the next one starts the app. waitFor is what every
 * asynchronous assertion in the tests goes through.
 */
package com.peldebex.tripple;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.Settings;
import com.peldebex.view.ActivitiesView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the stand-ins' state, the sign-in service's part on the device, and what a screen shows.
 */
public final class Screens {

    /** Facebook tokens of seed users in stubs/seed.json: Alice is activated, Dave is not yet an app user. */
    public static final String ALICE = "fbtoken-alice-5f2c9a";
    public static final String DAVE = "fbtoken-dave-1c4e7b";

    /**
     * Private, since the class holds only static helpers.
     */
    private Screens() {
    }

    /**
     * Robolectric makes a new Application for each test but keeps the statics that a new process would not have:
     * drop those of the app and its libraries.
     */
    public static void endProcess() throws ReflectiveOperationException {
        com.parse.ParseProcess.end();
        Session.setActiveSession(null);
        for (String name : new String[]{"mUserProfile", "mLocations"}) {
            // The fields are private statics reached by reflection; a renamed field makes
            // getDeclaredField throw NoSuchFieldException, and every test then fails here.
            Field field = TrippleApplication.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field waiting = ActivitiesView.class.getDeclaredField("sWaiting");
        waiting.setAccessible(true);
        waiting.set(null, null);
        Field volley = MyVolleySingleton.class.getDeclaredField("mInstance");
        volley.setAccessible(true);
        // The Volley singleton may never have been created during the test; only an existing queue
        // is cancelled and stopped before the instance is cleared.
        if (volley.get(null) != null) {
            RequestQueue queue = ((MyVolleySingleton) volley.get(null)).getRequestQueue();
            queue.cancelAll(request -> true);   // so no reply of this app reaches the next test's
            // stop() ends the queue's dispatcher threads before the singleton is dropped.
            queue.stop();
            volley.set(null, null);
        }
    }

    /** Reloads the stand-ins' seed, waiting for the stand-in server to be up. */
    public static void resetStubs() throws InterruptedException {
        // Retries every 200 ms; after the 101st failed connection, about 20 seconds in, it gives
        // up.
        for (int i = 0; ; i++) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL("http://api-staging.example/__reset").openConnection();
                c.setRequestMethod("POST");
                // getResponseCode sends the bodiless POST; 200 means the seed was reloaded.
                if (c.getResponseCode() == 200) {
                    return;
                }
            } catch (IOException e) {
                if (i == 100) {
                    throw new IllegalStateException("stand-in server not up", e);
                }
            }
            Thread.sleep(200);
        }
    }

    /** What the Facebook sign-in hands the app: an opened active session for the user's token. */
    public static Session openFacebookSession(Context context, String fbToken) {
        // The application id is set before the session is opened.
        Settings.setApplicationId(context.getString(R.string.facebook_app_id));
        // Wraps the token as a test-user access token with public_profile and email permissions
        // and null expiry and refresh dates.
        return Session.openActiveSessionWithAccessToken(context, AccessToken.createFromExistingAccessToken(fbToken,
                null, null, AccessTokenSource.TEST_USER, Arrays.asList("public_profile", "email")), null);
    }

    /** Idles the paused main looper until the condition holds, for at most the given time. */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        // Idles before every check, so a condition that already holds returns after one idle;
        // otherwise it sleeps 20 ms to let background threads post replies. The loop always runs
        // at least once, even for 0 ms.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** The texts of the shown text views of an activity, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not shown is skipped with its whole subtree, since isShown is also false
        // when any ancestor is hidden.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out, so the list holds only visible words.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
