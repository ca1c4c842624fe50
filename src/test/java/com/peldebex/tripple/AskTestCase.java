/*
 * Base class for Ask tab tests. startAsk launches MainActivity logged in with the given token,
 * finds the Ask fragment by its tag and its RecyclerView, and returns only once the first feed
 * page has rows. The other helpers find a screen's hosted fragment, open the screen the app has
 * just started, and wait for the app's network queue to drain.
 */
package com.peldebex.tripple;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.RequestQueue;
import com.peldebex.fragment.AskFragment;
import com.peldebex.helper.UiHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ask tab tests: the running MainActivity on its first tab, and the REST stand-in's own view of the data.
 */
public abstract class AskTestCase extends AppTestCase {
    /**
     * Token that tests pass to tokenOf to act as Bob.
     */
    protected static final String BOB = "fbtoken-bob-83d1e4";

    protected ActivityController<MainActivity> mainController;
    protected MainActivity main;
    protected AskFragment ask;
    protected RecyclerView list;

    /** Logs in and waits for the Ask tab's first feed page. */
    protected void startAsk(String fbToken) throws Exception {
        mainController = startMain(fbToken);
        main = mainController.get();
        // The Ask tab is found by its fragment tag, so the tag must match the one MainActivity
        // uses.
        ask = (AskFragment) main.getSupportFragmentManager().findFragmentByTag("ask_fragment_tag");
        list = (RecyclerView) ask.getView().findViewById(R.id.search_box_recycler_view);
        idle(200);
        // Fails if no rows arrive within 10 seconds.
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
        // Checks that the pending intent asks for the expected fragment before building the
        // screen, so a wrong screen fails here rather than later.
        assertEquals(fragment.getName(),
                shadowOf(from).peekNextStartedActivity().getStringExtra(UiHelper.ACTIVITY_FRAGMENT_CLASS));
        return next(from, SubFragmentActivity.class);
    }

    /** Idles the main looper until every app request in flight has been answered and handled. */
    protected static boolean settle() throws InterruptedException {
        // cancelAll is given a filter that always returns false, so it cancels nothing but visits
        // every queued request. Each request tagged TrippleApplication.TAG is counted, and the
        // wait ends when none remain, or returns false after 10 seconds.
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

    protected static View view(Activity activity, int id) {
        return activity.findViewById(id);
    }
}
