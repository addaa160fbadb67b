package unnamed;

/**
 * Stand-in for the ad library's native ad (see Ad), one per placement id.
 */
public class NativeAd extends Ad {

	public static NativeAd create(String placementId) {
		return instance(NativeAd.class, placementId);
	}
}
