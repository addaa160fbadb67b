package unnamed;

import android.net.Uri;

/**
 * Stand-in for the ad library's playable and video campaign ad (see Ad).
 */
public class CampaignAd extends Ad {

	public static class Settings {
		public boolean preCache;

		public boolean isPreCacheEnabled() {
			return preCache;
		}
	}

	public final Settings settings = new Settings();
	public boolean rewarded;
	public boolean skippable;
	public boolean countdownDisabled;
	public Uri videoUri;
	public String finishData;

	public static CampaignAd getInstance(String id) {
		return instance(CampaignAd.class, id);
	}

	public boolean isRewarded() {
		return rewarded;
	}

	public boolean isSkippable() {
		return skippable;
	}

	public boolean isCountdownDisabled() {
		return countdownDisabled;
	}

	public Uri getVideoUri() {
		return videoUri;
	}

	public String getFinishData() {
		return finishData;
	}

	public void reportComplete(String trackingInfo) {
		report("complete", trackingInfo);
	}

	public void onFinished(String finishData) {
		report("finished", finishData);
	}

	public void onShown() {
		report("shown", trackingInfo);
	}

	public void markDisplayed() {
		report("displayed", trackingInfo);
	}

	public void preCache() {
		report("preCache", contentUrl);
	}

	public void release() {
		report("release", trackingInfo);
	}
}
