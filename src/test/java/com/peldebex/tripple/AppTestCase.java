/*
 * Shared base for the app's Robolectric tests. Before each test it resets the stubs and the JVM's
 * default HTTPS factory, and after each test it ends the app's process. Helpers log in through the
 * real chain of launch screens, step the paused main looper, imitate user gestures, hand screen
 * results back by request code, and call the REST server directly to seed or check data. next()
 * and deliverResult share REQUESTS, so a screen must be built by next() before its result can be
 * delivered by activity alone.
 */
package com.peldebex.tripple;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peldebex.helper.PreferenceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: each starts from the stand-ins' seed and ends the app's process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Base of every api() URL.
     */
    private static final String API = "http://api-staging.example";

    /** The request code each screen built by next() was started with. */
    private static final Map<Activity, Integer> REQUESTS = new HashMap<>();

    /**
     * Parse makes Android's SSLCertificateSocketFactory the process's HTTPS default, and under Robolectric that one
     * cannot make sockets: the JVM's own stands in for the device's.
     */
    @Before
    public void setUpHost() throws Exception {
        // Runs before every test; the default factory is set again because tests replace it
        // process-wide.
        Screens.resetStubs();
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
    }

    @After
    public void endProcess() throws Exception {
        Screens.endProcess();
    }

    /** From the launcher, with the seed user's Facebook session, through login to the running MainActivity. */
    protected MainActivity startLoggedIn(String fbToken) throws Exception {
        // get() returns the activity held by the controller after setup.
        return startMain(fbToken).get();
    }

    /** The same way to the running MainActivity, kept by its controller. */
    protected ActivityController<MainActivity> startMain(String fbToken) throws Exception {
        Screens.openFacebookSession(RuntimeEnvironment.getApplication(), fbToken);
        Activity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        // Onboarding starts the next screen asynchronously, hence the wait of up to 10 s for a
        // started intent.
        assertTrue(Screens.waitFor(() -> shadowOf(onBoarding).peekNextStartedActivity() != null, 10000));
        Activity email = Robolectric.buildActivity(EmailActivity.class, shadowOf(onBoarding).getNextStartedActivity())
                .setup().get();
        // Each screen is built from the intent the previous one started, and setup() takes it
        // through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(email).getNextStartedActivity()).setup();
    }

    /** Runs the paused main looper's clock forward (postDelayed work); 0 runs what is due now. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** What the user's pull gesture does: the layout shows it refreshes and tells its refresh listener. */
    protected static void pullToRefresh(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Sets refreshing first, as a real pull shows the spinner before the listener runs. The
        // listener is read by reflection from a private field.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Builds the activity that the given one started last, noting the request code it was started with. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult forResult = shadowOf(from).getNextStartedActivityForResult();
        // The started intent goes through copy, so the new screen sees parcelled extras, as it
        // would across processes.
        T activity = Robolectric.buildActivity(type, copy(shadowOf(from).getNextStartedActivity())).setup().get();
        // forResult is null when the last start was not for a result. Then no code is recorded,
        // and deliverResult(host, finished) finds none.
        if (forResult != null) {
            REQUESTS.put(activity, forResult.requestCode);
        }
        return activity;
    }

    /** The intent as another activity gets it: through a parcel, its extras copies. */
    private static Intent copy(Intent intent) {
        if (intent == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The parcel goes back to the pool once the copy has been read.
        parcel.recycle();
        // Lets the app's Parcelable classes in the extras be read back with the test's class
        // loader.
        copy.setExtrasClassLoader(AppTestCase.class.getClassLoader());
        return copy;
    }

    /**
     * Hands the finished screen's result back to the activity that started it, by the request code noted by next()
     * (receiveResult matches intents by filter, and all sub-screens' intents look alike to it).
     */
    protected static void deliverResult(Activity host, Activity finished) {
        assertTrue(finished.isFinishing());
        // Unboxing fails if finished was not built by next() from a start for a result.
        deliverResult(host, REQUESTS.get(finished), finished);
    }

    protected static void deliverResult(Activity host, int requestCode, Activity finished) {
        deliverResult(host, requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** A result back to the activity under the request code (which names the fragment), its intent parcelled. */
    protected static void deliverResult(Activity host, int requestCode, int resultCode, Intent data) {
        shadowOf(host).callOnActivityResult(requestCode, resultCode, copy(data));
        // Runs posted work due within 10 ms, so the result's effects show before the test checks
        // them.
        idle(10);
    }

    /** A request to a stand-in host, a body sent as JSON: the reply's body, null for a 404; an error fails it. */
    protected static byte[] http(String method, String url, byte[] body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
            }
            // A 404 gives null, so callers can test for absence.
            if (c.getResponseCode() == 404) {
                return null;
            }
            if (c.getResponseCode() >= 400) {
                // Any other error fails with the method, URL, code and error body in the message.
                throw new IllegalStateException(method + " " + url + ": " + c.getResponseCode() + " "
                        + new String(c.getErrorStream().readAllBytes(), StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            // Wrapped unchecked so the helpers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    /** A call to the REST stand-in as the token's user (the logged-in user's when null); returns the reply's text. */
    protected static String api(String method, String path, String token, Object json) {
        // Appends the token with & when the path already has a query, and with ? otherwise:
        // /trips/t2/suggestions gets ?access_token=..., while /x?a=1 gets &access_token=.... A
        // body is sent as the object's toString in UTF-8.
        return new String(http(method, API + path + (path.contains("?") ? "&" : "?") + "access_token="
                + (token == null ? PreferenceHelper.getAccessToken() : token),
                json == null ? null : json.toString().getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }

    /** The app access token the stand-in gives a Facebook user at login. */
    protected static String tokenOf(String fbToken) {
        JsonObject body = new JsonObject();
        body.addProperty("access_token", fbToken);
        // Passes "-" as the token so the logged-in user's token is not used, and returns the
        // access_token field of the reply.
        return JsonParser.parseString(api("POST", "/auth/login_facebook/", "-", body)).getAsJsonObject()
                .get("access_token").getAsString();
    }
}
