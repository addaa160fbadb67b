package unnamed;

import android.util.Log;

/**
 * Stand-in for the ad library's logger: writes to the Android log.
 */
public class Logger {

	private static final String TAG = "unnamed";

	public static void error(String message) {
		Log.e(TAG, message);
	}

	public static void debug(String message) {
		Log.d(TAG, message);
	}

	public static void info(String tag, String message) {
		Log.i(tag, message);
	}

	public static void log(String tag, String message) {
		Log.d(tag, message);
	}
}
