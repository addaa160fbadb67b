package unnamed;

/**
 * Stand-in for the ad library's popup offer ad (see Ad); its tracking id is trackingInfo.
 */
public class PopupOfferAd extends Ad {

	public static PopupOfferAd create(String id) {
		return instance(PopupOfferAd.class, id);
	}

	public String getTrackingId() {
		return trackingInfo;
	}

	public void trackImpression(String trackingId) {
		report("impression", trackingId);
	}

	public void trackClick(String trackingId) {
		report("click", trackingId);
	}
}
