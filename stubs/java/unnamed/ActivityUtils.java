package unnamed;

import android.app.Activity;

/**
 * Stand-in for the ad library's activity helpers.
 */
public class ActivityUtils {

	public static boolean isFinishing(Activity activity) {
		return activity == null || activity.isFinishing() || activity.isDestroyed();
	}
}
