package unnamed;

/**
 * Stand-in for the ad library's app wall ad (see Ad).
 */
public class AppWallAd extends Ad {

	public static AppWallAd getInstance(String id) {
		return instance(AppWallAd.class, id);
	}

	public void reportPostback(String clickId, String trackingInfo) {
		report("postback " + clickId, trackingInfo);
	}
}
