package com.peldebex.tripple;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.RequestQueue;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peldebex.fragment.AskFragment;
import com.peldebex.helper.PreferenceHelper;
import com.peldebex.helper.UiHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ask tab tests: the running MainActivity on its first tab, and the REST stand-in's own view of the data.
 */
public abstract class AskTestCase extends AppTestCase {
    protected static final String BOB = "fbtoken-bob-83d1e4";

    protected MainActivity main;
    protected AskFragment ask;
    protected RecyclerView list;

    /** Logs in and waits for the Ask tab's first feed page. */
    protected void startAsk(String fbToken) throws Exception {
        main = startLoggedIn(fbToken);
        ask = (AskFragment) main.getSupportFragmentManager().findFragmentByTag("ask_fragment_tag");
        list = (RecyclerView) ask.getView().findViewById(R.id.search_box_recycler_view);
        idle(200);
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() > 0, 10000));
    }

    /** The fragment a screen shows: the Ask tab in MainActivity, the hosted one in a SubFragmentActivity. */
    protected static Fragment fragment(Activity activity) {
        return activity instanceof MainActivity
                ? ((MainActivity) activity).getSupportFragmentManager().findFragmentByTag("ask_fragment_tag")
                : ((SubFragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fl_sub_fragment_content);
    }

    /** Opens the screen the activity started last, hosted as UiHelper asks. */
    protected static Activity open(Activity from, Class<?> fragment) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(fragment.getName(), intent.getStringExtra(UiHelper.ACTIVITY_FRAGMENT_CLASS));
        return Robolectric.buildActivity(SubFragmentActivity.class, intent).setup().get();
    }

    /** Hands a finished screen's result to the fragment that started it, with the request code it used. */
    protected static void deliver(Activity host, Activity finished) {
        assertTrue(finished.isFinishing());
        int requestCode = shadowOf(host).getNextStartedActivityForResult().requestCode & 0xffff;
        fragment(host).onActivityResult(requestCode, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** Idles the main looper until every app request in flight has been answered and handled. */
    protected static boolean settle() throws InterruptedException {
        RequestQueue queue = MyVolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        return Screens.waitFor(() -> {
            int[] pending = {0};
            queue.cancelAll(request -> {
                pending[0] += TrippleApplication.TAG.equals(request.getTag()) ? 1 : 0;
                return false;
            });
            return pending[0] == 0;
        }, 10000);
    }

    /** Lets the paused main looper's clock run on, for delayed posts. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static View view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** What the user's pull gesture hands the layout's refresh listener. */
    protected static void pull(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** A call to the REST stand-in with the signed-in user's token (or the given one). */
    protected static JsonElement api(String method, String path, String token, JsonObject body) {
        try {
            return call(method, path, token, body);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonElement call(String method, String path, String token, JsonObject body) throws IOException {
        String sep = path.contains("?") ? "&" : "?";
        HttpURLConnection c = (HttpURLConnection) new URL("http://api-staging.example" + path + sep + "access_token="
                + (token == null ? PreferenceHelper.getAccessToken() : token)).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The app access token the stand-in gives a Facebook user. */
    protected static String tokenOf(String fbToken) {
        JsonObject body = new JsonObject();
        body.addProperty("access_token", fbToken);
        return api("POST", "/auth/login_facebook", "-", body).getAsJsonObject().get("access_token").getAsString();
    }
}
