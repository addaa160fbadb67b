package unnamed;

/**
 * Stand-in for the ad library's state: initialised once its caller says so.
 */
public class SdkState {

	private static volatile boolean initialized;

	public static boolean isInitialized() {
		return initialized;
	}

	public static void setInitialized(boolean value) {
		initialized = value;
	}
}
