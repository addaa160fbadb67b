package unnamed;

import android.content.Context;

/**
 * Stand-in for the ad library's screen helpers.
 */
public class ScreenUtils {

	/**
	 * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
	 */
	public static int getOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}
}
