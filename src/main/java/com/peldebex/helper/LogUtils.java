/*
 * Wraps android.util.Log in static v, d, i, w and e methods, and each of them checks one
 * process-wide switch before writing. The overloads differ only in how they build the tag and
 * message. A string tag becomes "DEFAULT_TAG-tag", an object contributes its simple class name as
 * the tag or as a "Name: " message prefix, and a null message prints as "null". The helpers at the
 * end turn int arrays, object arrays and lists into one-line strings for such messages.
 */
package com.peldebex.helper;

import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public class LogUtils {
	/**
	 * Read by every logging method on each call. It starts true, so output is written until
	 * setLoggable(false) is called.
	 */
	private static boolean isLoggable = true;

	/**
	 * This field is not final, so code in this package or a subclass can reassign it. That changes
	 * the prefix of every tag customTag builds afterwards and the bare tag used by the untagged
	 * overloads.
	 */
	protected static String DEFAULT_TAG = "my_app";

	public static void setLoggable(boolean isLoggable) {
		LogUtils.isLoggable = isLoggable;
	}

	/**
	 * Prints through Throwable.printStackTrace, which goes to standard error rather than through
	 * Log. A null exception is ignored.
	 */
	public static void printStackTrace(final Exception ex) {
		if (isLoggable && ex != null)
			ex.printStackTrace();
	}

	/**
	 * With two String arguments Java picks this overload over d(Object, String), so a string first
	 * argument is always a tag. For example, d("Net", "ok") logs "ok" under the tag "my_app-Net".
	 */
	public static void d(final String tag, final String message) {
		if (isLoggable)
			Log.d(customTag(tag), toString(message));
	}

	public static void w(final String tag, final String message) {
		if (isLoggable)
			Log.w(customTag(tag), toString(message));
	}

	public static void i(final String tag, final String message) {
		if (isLoggable)
			Log.i(customTag(tag), toString(message));
	}

	public static void v(final String tag, final String message) {
		if (isLoggable)
			Log.v(customTag(tag), toString(message));
	}

	public static void e(final String tag, final String message) {
		if (isLoggable)
			Log.e(customTag(tag), toString(message));
	}

	/**
	 * Log appends the throwable's stack trace to the message, and the tag is prefixed as in the
	 * two-argument form.
	 */
	public static void d(final String tag, final String message, final Throwable throwable) {
		if (isLoggable)
			Log.d(customTag(tag), toString(message), throwable);
	}

	public static void w(final String tag, final String message, final Throwable throwable) {
		if (isLoggable)
			Log.w(customTag(tag), toString(message), throwable);
	}

	public static void i(final String tag, final String message, final Throwable throwable) {
		if (isLoggable)
			Log.i(customTag(tag), toString(message), throwable);
	}

	public static void v(final String tag, final String message, final Throwable throwable) {
		if (isLoggable)
			Log.v(customTag(tag), toString(message), throwable);
	}

	public static void e(final String tag, final String message, final Throwable throwable) {
		if (isLoggable)
			Log.e(customTag(tag), toString(message), throwable);
	}

	/**
	 * These forms use DEFAULT_TAG without a suffix, so the lines appear under "my_app" rather than
	 * "my_app-...".
	 */
	public static void d(final String message, final Throwable throwable) {
		if (isLoggable)
			Log.d(DEFAULT_TAG, toString(message), throwable);
	}

	public static void w(final String message, final Throwable throwable) {
		if (isLoggable)
			Log.w(DEFAULT_TAG, toString(message), throwable);
	}

	public static void i(final String message, final Throwable throwable) {
		if (isLoggable)
			Log.i(DEFAULT_TAG, toString(message), throwable);
	}

	public static void v(final String message, final Throwable throwable) {
		if (isLoggable)
			Log.v(DEFAULT_TAG, toString(message), throwable);
	}

	public static void e(final String message, final Throwable throwable) {
		if (isLoggable)
			Log.e(DEFAULT_TAG, toString(message), throwable);
	}

	/**
	 * Tags the line with the object's simple class name, so an instance of LoginActivity gives
	 * "my_app-LoginActivity". When logging is on, a null object throws NullPointerException from
	 * getClass(). An anonymous class has an empty simple name, which gives the tag "my_app-".
	 */
	public static void e(final Object object, final String message) {
		if (isLoggable)
			Log.e(customTag(object), toString(message));
	}

	public static void d(final Object object, final String message) {
		if (isLoggable)
			Log.d(customTag(object), toString(message));
	}

	public static void w(final Object object, final String message) {
		if (isLoggable)
			Log.w(customTag(object), toString(message));
	}

	public static void i(final Object object, final String message) {
		if (isLoggable)
			Log.i(customTag(object), toString(message));
	}

	public static void v(final Object object, final String message) {
		if (isLoggable)
			Log.v(customTag(object), toString(message));
	}

	public static void e(final Object object, final String message, final Throwable throwable) {
		if (isLoggable)
			Log.e(customTag(object), toString(message), throwable);
	}

	public static void d(final Object object, final String message, final Throwable throwable) {
		if (isLoggable)
			Log.d(customTag(object), toString(message), throwable);
	}

	public static void w(final Object object, final String message, final Throwable throwable) {
		if (isLoggable)
			Log.w(customTag(object), toString(message), throwable);
	}

	public static void i(final Object object, final String message, final Throwable throwable) {
		if (isLoggable)
			Log.i(customTag(object), toString(message), throwable);
	}

	public static void v(final Object object, final String message, final Throwable throwable) {
		if (isLoggable)
			Log.v(customTag(object), toString(message), throwable);
	}

	/**
	 * Three Strings resolve to this overload rather than the (String, Object, String) one, so
	 * subTag is written verbatim as a prefix. For example, d("Trip", "load", "done") logs "load:
	 * done" under "my_app-Trip", and a null subTag prints as "null".
	 */
	public static void d(final String tag, final String subTag, final String message) {
		if (isLoggable)
			Log.d(customTag(tag), subTag + ": " + toString(message));
	}

	public static void w(final String tag, final String subTag, final String message) {
		if (isLoggable)
			Log.w(customTag(tag), subTag + ": " + toString(message));
	}

	public static void i(final String tag, final String subTag, final String message) {
		if (isLoggable)
			Log.i(customTag(tag), subTag + ": " + toString(message));
	}

	public static void v(final String tag, final String subTag, final String message) {
		if (isLoggable)
			Log.v(customTag(tag), subTag + ": " + toString(message));
	}

	public static void e(final String tag, final String subTag, final String message) {
		if (isLoggable)
			Log.e(customTag(tag), subTag + ": " + toString(message));
	}

	/**
	 * Chosen only when the middle argument's static type is not String. It prefixes the message
	 * with that object's simple class name, and a null object throws NullPointerException when
	 * logging is on.
	 */
	public static void e(final String tag, final Object object, final String message) {
		if (isLoggable)
			Log.e(customTag(tag), object.getClass().getSimpleName() + ": " + toString(message));
	}

	public static void d(final String tag, final Object object, final String message) {
		if (isLoggable)
			Log.d(customTag(tag), object.getClass().getSimpleName() + ": " + toString(message));
	}

	public static void w(final String tag, final Object object, final String message) {
		if (isLoggable)
			Log.w(customTag(tag), object.getClass().getSimpleName() + ": " + toString(message));
	}

	public static void i(final String tag, final Object object, final String message) {
		if (isLoggable)
			Log.i(customTag(tag), object.getClass().getSimpleName() + ": " + toString(message));
	}

	public static void v(final String tag, final Object object, final String message) {
		if (isLoggable)
			Log.v(customTag(tag), object.getClass().getSimpleName() + ": " + toString(message));
	}

	public static void v(final String message) {
		if (isLoggable)
			Log.v(DEFAULT_TAG, LogUtils.toString(message));
	}

	public static void d(final String message) {
		if (isLoggable)
			Log.d(DEFAULT_TAG, LogUtils.toString(message));
	}

	public static void i(final String message) {
		if (isLoggable)
			Log.i(DEFAULT_TAG, LogUtils.toString(message));
	}

	public static void w(final String message) {
		if (isLoggable)
			Log.w(DEFAULT_TAG, LogUtils.toString(message));
	}

	public static void e(final String message) {
		if (isLoggable)
			Log.e(DEFAULT_TAG, LogUtils.toString(message));
	}

	/**
	 * A null tag gives "my_app-null", because string concatenation prints null that way.
	 */
	private static String customTag(final String tag) {
		return DEFAULT_TAG + "-" + tag;
	}

	private static String customTag(final Object object) {
		return customTag(object.getClass().getSimpleName());
	}

	/**
	 * Applied to each message argument before it reaches Log, turning null into the text "null".
	 */
	public static String toString(final String string) {
		return (string == null) ? "null" : string;
	}

	public static String toString(final Object object) {
		return (object == null) ? "null" : object.toString();
	}

	/**
	 * Returns null rather than "[]" when Utils.isEmpty reports the array empty.
	 */
	public static String toStringArray(int[] arr) {
		if (Utils.isEmpty(arr)) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		String format = null;
		String splitter = ", ";
		sb.append("[");
		for (int item : arr) {
			// format is null on the first pass and only takes the splitter then, so a separator
			// goes between items but never before the first. For example, {3, 7} gives "[3, 7]".
			if (!TextUtils.isEmpty(format)) {
				sb.append(format);
			} else if (!TextUtils.isEmpty(splitter)) {
				format = splitter;
			}
			sb.append(item);
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Writes the element count first, then numbers each element by its index with one leading zero
	 * below 10. For example, {"a", "b"} with ", " gives "2: [00-a, 01-b]", and index 10 prints as
	 * "10". A null or empty splitter leaves the entries run together.
	 */
	public static String toStringArray(final Object[] array, final String splitter) {
		if (Utils.isEmpty(array)) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		String format = null;
		final int len = array.length;
		sb.append(len).append(": [");
		for (int i = 0; i < len; ++i) {
			if (!TextUtils.isEmpty(format)) {
				sb.append(format);
			} else if (!TextUtils.isEmpty(splitter)) {
				format = splitter;
			}
			if (i < 10) {
				sb.append(0);
			}
			sb.append(i).append("-").append(array[i]);
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Numbers elements the same way as toStringArray, but a non-null splitter is also written
	 * right after "[" and right before "]". For example, ["x", "y"] with "\n" gives "2:
	 * [\n00-x\n01-y\n]", and null elements print as "null".
	 */
	public static <T> String toStringList(final List<T> list, final String splitter) {
		if (Utils.isEmpty(list)) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		String format = null;
		final int len = list.size();
		sb.append(len).append(": [");
		if (splitter != null) {
			sb.append(splitter);
		}
		for (int i = 0; i < len; ++i) {
			if (!TextUtils.isEmpty(format)) {
				sb.append(format);
			} else if (!TextUtils.isEmpty(splitter)) {
				format = splitter;
			}
			if (i < 10) {
				sb.append(0);
			}
			sb.append(i).append("-").append(toString(list.get(i)));
		}
		if (splitter != null) {
			sb.append(splitter);
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * replaceAll takes a regular expression, here a plain newline and a plain space. Tabs and
	 * carriage returns remain, spaces inside quoted values are removed as well, and a null input
	 * throws NullPointerException.
	 */
	public static String trimSpaces(String jsonString) {
		return jsonString.replaceAll("\n", "").replaceAll(" ", "");
	}
}
