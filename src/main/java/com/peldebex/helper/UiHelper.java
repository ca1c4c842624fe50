/*
 * Static helpers for screens: relative "time ago" labels, image loading with placeholders, a date
 * picker, a once-per-offline-spell network toast, launching fragment-hosting activities with
 * transitions, notifications and delete dialogs. Each screen-specific start method picks a
 * fragment class and a right-in or bottom-in animation set, then calls startFragmentActivity. That
 * method builds the intent with SubFragmentActivity and launches it through a
 * FragmentActivityCoordinator, so an Activity or a Fragment can be the caller.
 * checkOnlineAndPromptIfNot and promptNoNetwork share the no-network prompt flag kept by
 * PreferenceHelper.
 */
package com.peldebex.helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.peldebex.fragment.AddAnswerFragment;
import com.peldebex.fragment.AddSuggestionFragment;
import com.peldebex.fragment.FootprintsFragment;
import com.peldebex.fragment.FriendsFragment;
import com.peldebex.fragment.NewQuestionFragment;
import com.peldebex.fragment.ProfileFragment;
import com.peldebex.fragment.SelectCityFragment;
import com.peldebex.fragment.TripCreationFragment;
import com.peldebex.fragment.TripDetailsFragment;
import com.peldebex.model.Question;
import com.peldebex.tripple.MyVolleySingleton;
import com.peldebex.tripple.R;
import com.peldebex.tripple.SubFragmentActivity;
import com.peldebex.tripple.TakingPhotoActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Extends UiUtils so toast and dialog helpers such as makeShortToast and popupAlert2Options can be
 * called here without qualification.
 */
public class UiHelper extends UiUtils {
	public static final String YES = "YES";
	public static final String NO = "NO";

	/**
	 * Each request code is one more than the previous, giving 1, 2, 3 and 4. Any value above 0
	 * passed to startFragmentActivity makes it launch for a result.
	 */
	public static final int REQUEST_CODE_DEFAULT = 1;
	public static final int REQUEST_CODE_SELECT_CITY = REQUEST_CODE_DEFAULT + 1;
	public static final int REQUEST_CODE_SELECT_FRIEND = REQUEST_CODE_SELECT_CITY + 1;
	public static final int REQUEST_CODE_SYNC_APP_DATA = REQUEST_CODE_SELECT_FRIEND + 1;

	/**
	 * Result codes chain from 1 to 4; RESULT_TRIP_SUGGESTION_EDIT is set to 6 directly rather than
	 * chained.
	 */
	public static final int RESULT_FAV_STATE_CHANGED = 1;
	public static final int RESULT_ANSWERED_CHANGED = RESULT_FAV_STATE_CHANGED + 1;
	public static final int RESULT_TRIP_DETAILS_CHANGED = RESULT_ANSWERED_CHANGED + 1;
	public static final int RESULT_TRIP_ADDED = RESULT_TRIP_DETAILS_CHANGED + 1;
	public static final int RESULT_TRIP_SUGGESTION_EDIT = 6;

	public static final String FRAGMENT_PARAMS = "FRAGMENT_PARAMS"; // the place
																	// where
																	// the
																	// fragment
																	// launched
																	// from
																	// ex:
																	// TripDetailsFragment
	public static final String FRAGMENT_DATA_BUNDLE = "FRAGMENT_DATA_BUNDLE";
	public static final String DATA_FIRST_NAME = "DATA_FIRST_NAME";
	public static final String ACTIVITY_ANIM_STOP_IN = "ACTIVITY_ANIM_STOP_IN";
	public static final String ACTIVITY_ANIM_STOP_OUT = "ACTIVITY_ANIM_STOP_OUT";
	public static final String REQUEST_CODE = "REQUEST_CODE";
	public static final String CAN_FAVOURITE = "CAN_FAVOURITE";
	public static final String IS_LOGOUT = "IS_LOGOUT";
	/**
	 * Action tags chain from 111, so NOTIFICATION_PRESSED ends up as 114.
	 */
	public static final int ACTION_TAG_PUSH_NOTIFY_NEW_ANSWER = 111;
	public static final int ACTION_TAG_PUSH_NOTIFY_NEW_TRIP = ACTION_TAG_PUSH_NOTIFY_NEW_ANSWER + 1;
	public static final int ACTION_TAG_PUSH_NOTIFY_NEW_CHANNEL = ACTION_TAG_PUSH_NOTIFY_NEW_TRIP + 1;
	public static final int ACTION_TAG_NOTIFICATION_PRESSED = ACTION_TAG_PUSH_NOTIFY_NEW_CHANNEL + 1;
	public static final String ACTION_TAG = "ACTION_TAG";
	public static final String FLIGHT_TIME_FORMAT = "dd MMM yyy";
	public static final String DATA_BUNDLE = "DATA_BUNDLE";
	public static final String DATA_ID = "DATA_ID";
	public static final String SYNC_APP_DATA = "SYNC_APP_DATA";
	public static final String DATA_IMAGES = "DATA_IMAGES";
	public static final String DATA_TITLE = "DATA_TITLE";
	public static final String ACTIVITY_FRAGMENT_CLASS = "ACTIVITY_FRAGMENT_CLASS";

	/**
	 * Chooses the largest unit that fits, using integer division at each step. A month is taken as
	 * 30 days and a year as 12 such months. Example: 50 hours gives 50 / 24 = 2 days, which is
	 * under 7, so the result is "2 " plus days_ago. 1080 hours gives 45 days, then 45 / 30 = 1
	 * month, so month_ago is used.
	 */
	public static String getUpdateTimeString(Context context, final int hours) {
		// Zero and negative inputs both read as just now. Every later branch therefore passes a
		// number of at least 1.
		if (hours <= 0) {
			return context.getString(R.string.just_now);
		}

		if (hours >= 24) {// in days
			final int days = hours / 24;
			if (days >= 30) {// in months
				final int months = days / 30;
				if (months >= 12) {// in years
					final int years = months / 12;
					return getTextNumberOneOrMore(context, years, R.string.year_ago, R.string.years_ago);
				} else {// in months
					return getTextNumberOneOrMore(context, months, R.string.month_ago, R.string.months_ago);
				}
			} else if (days >= 7) {// in weeks
				final int weeks = days / 7;
				return getTextNumberOneOrMore(context, weeks, R.string.week_ago, R.string.weeks_ago);
			} else {// in days
				return getTextNumberOneOrMore(context, days, R.string.day_ago, R.string.days_ago);
			}
		} else {// in hours
			return getTextNumberOneOrMore(context, hours, R.string.hour_ago, R.string.hours_ago);
		}
	}

	private static String getTextNumberOneOrMore(Context context, final int number, final int textOneId, final int textMoreId) {
		// The plural string is chosen only when number > 1, so 1 gets the singular. The number is
		// formatted with the default locale.
		return String.format("%d %s", number, context.getString(number > 1 ? textMoreId : textOneId));
	}

	public static void loadUserProfileImage(final ImageView iv, final String imgUrl) {
		if (iv != null) {
			// The placeholder is set first, so it stays visible when the URL is empty. It also
			// replaces any image the view held before the new load finishes.
			iv.setImageResource(R.drawable.icon_nopic);
			if (!TextUtils.isEmpty(imgUrl)) {
				MyVolleySingleton.loadImage(iv.getContext(), iv, imgUrl, 0, 0);
			}
		}
	}

	public static void loadLocationImage(final ImageView iv, final String imgUrl) {
		if (iv != null && !TextUtils.isEmpty(imgUrl)) {
			// A null or empty URL leaves the view untouched. Otherwise the old drawable is cleared
			// and a light grey background shows until Picasso fills the view.
			iv.setImageDrawable(null);
			iv.setBackgroundColor(iv.getContext().getResources().getColor(R.color.grey_light));
			Picasso.with(iv.getContext()).load(imgUrl).into(iv);
		}
	}

	public static void verifyAndRemoveInvalidQuestions(final List<Question> models) {
		if (!Utils.isEmpty(models)) {
			// The list is changed in place, so callers must pass a mutable list.
			for (int i = 0, n = models.size(); i < n; i++) {
				final Question model = models.get(i);
				if (model.getPoster() == null) {
					models.remove(model);
					// Removal shifts later items left. Decrementing i and n keeps the next check
					// on the shifted item and keeps the bound equal to the new size. Example: for
					// [A without poster, B], A is removed, i goes back to 0 and n to 1, so B is
					// checked next.
					i--;
					n--;
				}
			}
		}
	}

	public static void popupDialogDatePicker(final Context context, final DatePickerDialog.OnDateSetListener callback, Calendar picked) {
		if (picked == null) {
			// With no preselected date, the picker opens on today's date in UTC. Calendar.MONTH is
			// zero-based, which is the form DatePickerDialog expects.
			picked = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			new DatePickerDialog(context, callback, picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH)).show();
		} else {
			new DatePickerDialog(context, callback, picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH)).show();
		}
	}

	/**
	 * @param context
	 * @return true is online, false if otherwise & show NoNetwork alert
	 */
	public static boolean checkOnlineAndPromptIfNot(final Context context) {
		if (!Utils.isOnline(context)) {// NoNetwork
			promptNoNetwork(context);
			return false;
		} else { // isOnline
			// Clearing the flag here lets promptNoNetwork show its toast again the next time the
			// device is offline.
			PreferenceHelper.removeNoNetworkPrompt();
			return true;
		}
	}

	/**
	 * Coordinates activity launches between Activity and Fragment classes
	 */
	public static interface FragmentActivityCoordinator {
		public void startActivity(Intent intent);

		public void startActivityForResult(Intent intent, int requestCode);

		/**
		 * Used both to build the intent and to override the transition, so it must return a live
		 * Activity at launch time.
		 */
		public Activity getActivity();
	}

	public static void promptNoNetwork(final Context context) {
		if (!PreferenceHelper.hasNoNetworkPrompt()) {// prompt if no prompt 1st
														// time
			PreferenceHelper.setNoNetworkPrompt();
			makeShortToast(context, R.string.prompt_no_internet_connection);
		}
	}

	/**
	 * Launch fragment activity, all fragments generally should be launched from
	 * here with animations
	 * 
	 * @param coordinator
	 * @param clazz
	 *            navigated fragment class
	 * @param requestCode
	 *            if > 0 => startActivityForResult
	 * @param parcelable
	 *            data, if available
	 * @param params
	 *            fragment params
	 * @param animStartIn
	 * @param animStartOut
	 * @param animStopIn
	 * @param animStopOut
	 */
	public static void startFragmentActivity(final FragmentActivityCoordinator coordinator, final Class clazz, final int requestCode, final Parcelable parcelable, final HashMap<String, String> params, final int animStartIn, final int animStartOut, final int animStopIn, final int animStopOut) {
		// Only the stop animations go into the intent, for the launched activity to use when it
		// closes. The start animations are applied below, after the launch call.
		Intent intent = SubFragmentActivity.newFragmentActivityIntent(coordinator.getActivity(), clazz, requestCode, parcelable, params, animStopIn, animStopOut);
		if (requestCode > 0) {
			coordinator.startActivityForResult(intent, requestCode);
		} else {
			coordinator.startActivity(intent);
		}
		// Passing -1 for either start animation keeps the system default transition.
		if (animStartIn != -1 && animStartOut != -1) {
			coordinator.getActivity().overridePendingTransition(animStartIn, animStartOut);
		}
	}

	/**
	 * Justs for putting fragment params
	 * 
	 * @param coordinator
	 * @param clazz
	 * @param requestCode
	 * @param parcelable
	 * @param params
	 * @param animStartIn
	 * @param animStartOut
	 * @param animStopIn
	 * @param animStopOut
	 */
	public static void startFragmentActivityWithFragmentParams(final FragmentActivityCoordinator coordinator, final Class clazz, final int requestCode, final Parcelable parcelable, final HashMap<String, String> params, final int animStartIn, final int animStartOut, final int animStopIn, final int animStopOut) {
		// Runs the same steps as startFragmentActivity with the same arguments.
		Intent intent = SubFragmentActivity.newFragmentActivityIntent(coordinator.getActivity(), clazz, requestCode, parcelable, params, animStopIn, animStopOut);
		if (requestCode > 0) {
			coordinator.startActivityForResult(intent, requestCode);
		} else {
			coordinator.startActivity(intent);
		}
		if (animStartIn != -1 && animStartOut != -1) {
			coordinator.getActivity().overridePendingTransition(animStartIn, animStartOut);
		}
	}

	/**
	 * Launch from right-inside
	 * 
	 * @param coordinator
	 * @param clazz
	 * @param requestCode
	 * @param parcelable
	 * @param fragmentParams
	 */
	public static void startFragmentActivityRightIn(final FragmentActivityCoordinator coordinator, final Class clazz, final int requestCode, final Parcelable parcelable, final HashMap<String, String> fragmentParams) {
		// On opening, the new screen slides in from the right while the caller slides out left. On
		// closing, left_in and right_out are used.
		startFragmentActivity(coordinator, clazz, requestCode, parcelable, fragmentParams, R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
	}

	/**
	 * Launch from bottom-inside
	 * 
	 * @param coordinator
	 * @param clazz
	 * @param requestCode
	 * @param parcelable
	 * @param fragmentParams
	 */
	public static void startFragmentActivityBottomIn(final FragmentActivityCoordinator coordinator, final Class clazz, final int requestCode, final Parcelable parcelable, final HashMap<String, String> fragmentParams) {
		// On opening, the new screen rises from the bottom while the caller stays in place. On
		// closing it drops with bottom_out.
		startFragmentActivity(coordinator, clazz, requestCode, parcelable, fragmentParams, R.anim.bottom_in, R.anim.dont_move, R.anim.dont_move, R.anim.bottom_out);
	}

	/**
	 * Launch profile fragment
	 * 
	 * @param coordinator
	 * @param requestCode
	 * @param userId
	 */
	public static void startProfileFragmentActivity(final FragmentActivityCoordinator coordinator, final int requestCode, final Parcelable userId) {
		// The user id goes in as the parcelable data, with no fragment params.
		startFragmentActivityRightIn(coordinator, ProfileFragment.class, requestCode, userId, null);
	}

	/**
	 * Launch friends fragment
	 * 
	 * @param coordinator
	 * @param requestCode
	 */
	public static void startFriendsFragmentActivity(final FragmentActivityCoordinator coordinator, final int requestCode) {
		startFragmentActivityBottomIn(coordinator, FriendsFragment.class, requestCode, null, null);
	}

	/**
	 * Launch select city fragment
	 * 
	 * @param coordinator
	 * @param requestCode
	 */
	public static void startSelectCityFragmentActivity(final FragmentActivityCoordinator coordinator, final int requestCode) {
		startFragmentActivityRightIn(coordinator, SelectCityFragment.class, requestCode, null, null);
	}

	/**
	 * Launch add answer fragment
	 * 
	 * @param coordinator
	 * @param requestCode
	 * @param qModel
	 */
	public static void startAddAnswerFragmentActivity(final FragmentActivityCoordinator coordinator, final int requestCode, final Parcelable qModel) {
		startFragmentActivityBottomIn(coordinator, AddAnswerFragment.class, requestCode, qModel, null);
	}

	public static void startNewQuestionFragmentActivity(final FragmentActivityCoordinator coordinator, final int requestCode) {
		startFragmentActivityBottomIn(coordinator, NewQuestionFragment.class, requestCode, null, null);
	}

	public static void startFootprintsFragmentActivity(final FragmentActivityCoordinator coordinator, final int requestCode, final HashMap<String, String> params) {
		startFragmentActivityRightIn(coordinator, FootprintsFragment.class, requestCode, null, params);
	}

	public static void startAddTripFragmentActivity(final FragmentActivityCoordinator coordinator, final int requestCode, final Parcelable data) {
		startFragmentActivityBottomIn(coordinator, TripCreationFragment.class, requestCode, data, null);
	}

	public static void startTripDetailFragmentActivity(final FragmentActivityCoordinator coordinator, final int requestCode, final Parcelable data, final HashMap<String, String> fragmentParams) {
		startFragmentActivityRightIn(coordinator, TripDetailsFragment.class, requestCode, data, fragmentParams);
	}

	public static void startAddSuggestionFragmentActivity(final FragmentActivityCoordinator coordinator, final int requestCode, final Parcelable parcelable, final HashMap<String, String> fragmentParams) {
		startFragmentActivityBottomIn(coordinator, AddSuggestionFragment.class, requestCode, parcelable, fragmentParams);
	}

	public static void launchTakingPhotoActivity(final FragmentActivityCoordinator coordinator, final int imageIndex, final float zoneVertical) {
		Intent intent = new Intent(coordinator.getActivity(), TakingPhotoActivity.class);
		intent.putExtra("profile_image_index", imageIndex);
		// An exact -1 is the sentinel for leaving out the cropping extra. Any other value,
		// including 0, is sent.
		if (zoneVertical != -1) {
			intent.putExtra("cropping_zone_h", zoneVertical);
		}
		// The result always comes back under request code 1101. The imageIndex argument only travels as
		// the "profile_image_index" extra.
		coordinator.startActivityForResult(intent, 1101);
	}

	@TargetApi(11)
	public static void makeSimpleNotification(final Context context, final int icon, final String title, final String content, final Intent backIntent, final boolean autoCancel, final boolean isVibrate, final boolean hasSound) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setContentTitle(title).setContentText(content).setSmallIcon(icon).setAutoCancel(autoCancel);

		// With a null backIntent the content intent stays null, so tapping the notification opens
		// nothing.
		PendingIntent pIntent = null;
		if (backIntent != null) {
			// Request code 0 with FLAG_UPDATE_CURRENT means a later call with a matching intent
			// reuses the same PendingIntent and replaces its extras.
			pIntent = PendingIntent.getActivity(context, 0, backIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		mBuilder.setContentIntent(pIntent);
		Notification notification = mBuilder.build();
		// Vibration and sound are added to the defaults bitmask of the built Notification, after
		// build() and before notify().
		if (isVibrate) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		if (hasSound) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}

		// Gets an instance of the NotificationManager service
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// fixed id 0, each new notification replaces the previous one
		notificationManager.notify(0, notification);
	}

	public static void popupAlertDeleteAndReport(final Context context, final Runnable runIfReport, final Runnable runIfDelete) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.alert_delete_title);

		// Item order must match the switch below. Index 0 deletes, index 1 reports and index 2
		// (cancel) only dismisses the dialog.
		final CharSequence[] items = { context.getString(R.string.ok), context.getString(R.string.report_user), context.getString(R.string.cancel) };

		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// The runnable for the chosen option must be non-null, because it is run
					// without a check.
					runIfDelete.run();
					break;
				case 1:
					runIfReport.run();
					break;
				default:
					break;
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	public static void popupAlertDelete(final Context context, final Runnable ok) {
		// Cancel is the negative button and does nothing extra, and OK runs ok. The message
		// resource id is resolved to text by the int overload in UiUtils.
		popupAlert2Options(context, R.string.alert_delete_title, R.string.alert_delete_content, R.string.cancel, null, R.string.ok, ok);
	}
}
