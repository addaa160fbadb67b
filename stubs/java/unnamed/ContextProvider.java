package unnamed;

import android.content.Context;

/**
 * Stand-in for the ad library's context holder: the context its caller set.
 */
public class ContextProvider {

	private static Context context;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context value) {
		context = value.getApplicationContext();
	}
}
