package unnamed;

/**
 * Stand-in for the ad library's offer wall ad (see Ad).
 */
public class OfferWallAd extends Ad {

	public static OfferWallAd create(String id) {
		return instance(OfferWallAd.class, id);
	}
}
