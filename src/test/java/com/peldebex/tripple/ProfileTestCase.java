package com.peldebex.tripple;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.peldebex.helper.PreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import static org.robolectric.Shadows.shadowOf;

/**
 * Profile, footprints and friends screens: Alice logged in, the stand-in's state read with her token.
 */
public abstract class ProfileTestCase extends AppTestCase {

    protected static ShadowLocationManager device() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Alice logged in, on her Profile tab.
     */
    protected MainActivity openOwnProfile() throws Exception {
        MainActivity main = startLoggedIn(Screens.ALICE);
        main.findViewById(R.id.btn_tab_profile).performClick();
        idle();
        return main;
    }

    /** Builds the screen that the activity started last (UiHelper's SubFragmentActivity). */
    protected static SubFragmentActivity open(Activity from) {
        return Robolectric.buildActivity(SubFragmentActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a day in the date dialog that the date view opens. */
    protected static void pickDate(Activity activity, int dateLayoutId, LocalDate day) {
        activity.findViewById(dateLayoutId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A REST call to the stand-in with the logged-in user's token. */
    protected static JsonElement api(String method, String path, String jsonBody) throws Exception {
        return JsonParser.parseString(new String(http(method, "http://api-staging.example" + path
                + (path.contains("?") ? "&" : "?") + "access_token=" + PreferenceHelper.getAccessToken(),
                jsonBody == null ? null : jsonBody.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
    }

    protected static byte[] http(String method, String url, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** The last screen started for a result (Robolectric's receiveResult matches intents without their extras). */
    protected static ShadowActivity.IntentForResult lastForResult(Activity activity) {
        ShadowActivity.IntentForResult last = shadowOf(activity).getNextStartedActivityForResult();
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // older starts, newest first
        }
        return last;
    }

    /** A started screen's result, back to the activity under its request code (which names the fragment). */
    protected static void returnResult(Activity host, ShadowActivity.IntentForResult started, Activity finished)
            throws Exception {
        returnResult(host, started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    protected static void returnResult(Activity host, ShadowActivity.IntentForResult started, int resultCode,
                                       Intent data) throws Exception {
        Method onResult = FragmentActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        onResult.setAccessible(true);
        onResult.invoke(host, started.requestCode, resultCode, data);
        idle();
    }

    protected static Intent lastStarted(Activity activity) {
        return shadowOf(activity).peekNextStartedActivity();
    }
}
