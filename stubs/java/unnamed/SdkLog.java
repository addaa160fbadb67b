package unnamed;

import android.util.Log;

/**
 * Stand-in for the ad library's debug log: writes to the Android log.
 */
public class SdkLog {

	public static void d(String message) {
		Log.d("SdkLog", message);
	}
}
