/*
 * Drives the app's Parse push handling end to end under Robolectric. push() sends the push-receive
 * broadcast with a JSON payload and idles the looper; notification() reads the posted notification
 * from the shadow NotificationManager; tap() extracts the intent its PendingIntent would start;
 * deliver() hands that intent to a running MainActivity as a new intent. Each test pushes a
 * payload, then checks the notification's text and which fragment or started activity the tap
 * leads to. The @Before method marks every tutorial as shown, so no tutorial screen sits over the
 * tab a push should open.
 */
package com.peldebex.tripple;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;

import com.google.gson.JsonParser;
import com.peldebex.fragment.AskFragment;
import com.peldebex.fragment.MingleFragment;
import com.peldebex.fragment.TripDetailsFragment;
import com.peldebex.fragment.TripsFragment;
import com.peldebex.helper.PreferenceHelper;
import com.peldebex.helper.UiHelper;
import com.peldebex.model.Trip;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Parse pushes reaching the app, their notifications, and where a tap on one leads. */
public class PushTest extends AppTestCase {

    /**
     * The Robolectric application, through which every broadcast and system service lookup goes,
     * so the receiver and the notification manager are the ones the app itself uses.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void tutorialsSeen() {
        // Runs before each test; one test clears the default shared preferences afterwards to get
        // a first start back.
        PreferenceHelper.setProfileTutoShown();
        PreferenceHelper.setAskTutoShown();
        PreferenceHelper.setTripsTutoShown();
        PreferenceHelper.setMingleTutoShown();
    }

    /** The push service's part: the Parse push broadcast with the payload. */
    private void push(String json) {
        // setPackage limits the broadcast to this app's receivers; the payload goes into
        // com.parse.Data exactly as passed, including the empty string in the last test.
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", json));
        // The receiver runs on the paused main looper, so idling it here is what makes the
        // notification exist before the caller looks for it.
        idle(0);
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under id 0, or null when none was; several tests rely on
        // that null to show a push was dropped.
        return shadowOf(manager).getNotification(0);
    }

    /** The activity a tap on the notification starts. */
    private Intent tap(Notification notification) {
        // getSavedIntent gives the Intent wrapped by the PendingIntent, so it can be inspected
        // without launching anything.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        // Every handled push leads to MainActivity; which tab opens is decided inside MainActivity
        // when the intent arrives.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A tap while MainActivity runs: it is singleTask, so the intent comes to it. */
    private static void deliver(MainActivity main, Intent intent) throws InterruptedException {
        // Calls onNewIntent directly, as the framework does for a singleTask activity already
        // running, instead of creating a second instance.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, intent);
        // A condition that never holds makes waitFor just pump the main looper for 100 ms, so
        // replies from other threads get posted.
        Screens.waitFor(() -> false, 100);
        idle(100); // the Trips tab shows its feed after 100 ms
    }

    @Test
    public void questionPushOpensTheAskArchive() throws Exception {
        MainActivity main = startLoggedIn(Screens.ALICE);
        push("{\"alert\":\"Bob answered your question\",\"qnsId\":\"q3\"}");
        Notification notification = notification();
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals("Bob answered your question", shadowOf(notification).getContentText());

        deliver(main, tap(notification));
        AskFragment ask = (AskFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_main_content_frame);
        assertTrue(ask.isArchive());
    }

    @Test
    public void questionPushWhileTheAskTutorialIsUpOpensTheArchive() throws Exception {
        // Clearing the preferences also drops the flags set in tutorialsSeen, so the Ask tutorial
        // is up when the tap arrives; the archive must still open.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();   // a first start
        MainActivity main = startLoggedIn(Screens.ALICE);
        push("{\"alert\":\"Bob answered your question\",\"qnsId\":\"q3\"}");
        deliver(main, tap(notification()));
        AskFragment ask = (AskFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_main_content_frame);
        assertTrue(ask.isArchive());
    }

    @Test
    public void tripPushOpensTheTripDetails() throws Exception {
        MainActivity main = startLoggedIn(Screens.ALICE);
        push("{\"alert\":\"Bob joined your trip to London\",\"tripId\":\"t4\"}");
        deliver(main, tap(notification()));

        // The details screen is started only after some asynchronous work, so the test waits until
        // a started activity is recorded.
        assertTrue(Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        TripsFragment trips = (TripsFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.fl_main_content_frame);
        // The tap both switches the Trips tab to My trips and starts the details of trip t4 on top
        // of it.
        assertTrue(trips.isMyTrips());
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(TripDetailsFragment.class.getName(), details.getStringExtra(UiHelper.ACTIVITY_FRAGMENT_CLASS));
        assertEquals("t4", ((Trip) details.getParcelableExtra(UiHelper.DATA_BUNDLE)).getId());

        // the push is handled once: a later pull on the Feed stays there
        trips.getView().findViewById(R.id.btn_trip_feed).performClick();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) trips.getView().findViewById(R.id.swipe_refresh_container);
        // pullToRefresh comes from the base test case; waiting for isRefreshing to drop means the
        // feed reload has finished.
        pullToRefresh(swipe);
        assertTrue(Screens.waitFor(() -> !swipe.isRefreshing(), 10000));
        assertTrue(trips.isFeed());
        // No queued start after the refresh shows the push intent was not replayed.
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void newChannelPushOpensThatChatRoom() throws Exception {
        MainActivity main = startLoggedIn(Screens.ALICE);
        // Waits until MainActivity has its channel list, so the push arrives after that list is
        // loaded.
        assertTrue(Screens.waitFor(() -> main.getChannelList() != null, 10000));
        // Carol starts a chat with Alice; the server pushes the new channel
        String carol = tokenOf("fbtoken-carol-b70a26");
        // The server creates the one-to-one channel between Carol and u1 and answers with its id;
        // that id goes into the payload and must reach ChatActivity.
        String channel = JsonParser.parseString(api("POST", "/mingle/oneToOne", carol, "{\"friend\":\"u1\"}"))
                .getAsJsonObject().get("channelId").getAsString();
        push("{\"alert\":\"Carol wants to chat\",\"channel\":\"" + channel + "\"}");
        deliver(main, tap(notification()));

        assertTrue(Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_main_content_frame)
                instanceof MingleFragment);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(channel, chat.getStringExtra("channelId"));
    }

    @Test
    public void chatPushNotifiesOnlyWhileMainIsNotRunning() throws Exception {
        // signed in, but the main screen is not running
        Screens.openFacebookSession(app, Screens.ALICE);
        // With a session open, OnBoardingActivity moves on by starting another activity; that
        // activity is never built, so no MainActivity exists.
        Activity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        assertTrue(Screens.waitFor(() -> shadowOf(onBoarding).peekNextStartedActivity() != null, 10000));
        // A null main activity is the state in which a chat push must post a notification.
        assertNull(TrippleApplication.getInstance().getMainAct());

        String chat = "{\"user\":{\"id\":\"u2\",\"first_name\":\"Bob\"},\"content\":\"See you in Paris\","
                + "\"channel\":\"ch1\"}";
        push(chat);
        Notification notification = notification();
        // The title is built from the sender's first_name, the text from content.
        assertEquals("Message from : Bob", shadowOf(notification).getContentTitle());
        assertEquals("See you in Paris", shadowOf(notification).getContentText());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Builds MainActivity from the tapped intent, as a cold start would; a chat push lands on
        // the Mingle tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap(notification)).setup().get();
        assertTrue(Screens.waitFor(() -> main.getSupportFragmentManager()
                .findFragmentById(R.id.fl_main_content_frame) instanceof MingleFragment, 10000));

        push(chat);
        // With MainActivity now running, the same chat payload posts no notification.
        assertNull(notification());
    }

    @Test
    public void payloadsWithoutAKnownItemOrWithABrokenChatPostNothing() throws Exception {
        Screens.openFacebookSession(app, Screens.ALICE);
        Activity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        assertTrue(Screens.waitFor(() -> shadowOf(onBoarding).peekNextStartedActivity() != null, 10000));

        // Three payloads that must all be dropped: an alert carrying no qnsId, tripId or channel,
        // a chat without its sender's first name, and an empty string that is not JSON.
        push("{\"alert\":\"Hello from the travel team\"}");
        push("{\"user\":{\"id\":\"u2\"},\"content\":\"See you in Paris\"}"); // no sender name
        push("");
        // One check covers all three pushes, because notification() finds anything posted under id
        // 0, the id the earlier tests show pushes use.
        assertNull(notification());
    }
}
