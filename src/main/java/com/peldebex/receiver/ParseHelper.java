/*
 * Sets up the Parse SDK for push and links the device's Parse installation to the app's user id.
 * initParsePush must run first, because it initializes Parse from string resources and sets the
 * default access list. The installation methods then write fields on the current installation,
 * save them in the background and log the outcome.
 */
package com.peldebex.receiver;

import android.content.Context;

import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.peldebex.helper.LogUtils;
import com.peldebex.tripple.R;

public class ParseHelper {
	private static final String PARSE_USER_ID = "UserId";
	private static final String PARSE_BADGE = "badge";

	public static void initParsePush(Context context) {
		Parse.initialize(context, context.getString(R.string.parse_push_app_id), context.getString(R.string.parse_push_client_key));
		// Gives the SDK an anonymous current user without an explicit login.
		ParseUser.enableAutomaticUser();

		ParseACL defaultACL = new ParseACL();
		// If you would like all objects to be private by default, remove this
		// line.
		defaultACL.setPublicReadAccess(true);
		// Objects created from now on get public read access. The true argument also grants the
		// current user access on each of them.
		ParseACL.setDefaultACL(defaultACL, true);
	}

	public static void initParseInstallation(final String userId, int badge) {
		final ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();
		currentInstallation.put(PARSE_USER_ID, userId);
		currentInstallation.put(PARSE_BADGE, badge);
		// The save is asynchronous, so this method returns before the server holds the new values.
		// Only the callback reports success or failure.
		currentInstallation.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				if (e == null) {
					LogUtils.i("push", "success to set UserId: " + userId + ", installationId="
							+ currentInstallation.getInstallationId());
				} else {
					LogUtils.e("push", "failed to set UserId: " + userId, e);
				}
			}
		});
	}

	public static void clearUserId() {
		final ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();
		// Overwrites the stored user id with an empty string instead of removing the field.
		currentInstallation.put(PARSE_USER_ID, "");
		currentInstallation.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				if (e == null) {
					LogUtils.i("push", "success to clear UserId");
				} else {
					LogUtils.e("push", "failed to clear UserId", e);
				}
			}
		});
	}
}
