package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad library's core, which can't be had here: an ad holds what its caller put in
 * its fields, one instance per kind and id. Reports and tracking calls are logged and kept in
 * reports; nothing goes to a network.
 */
public class Ad {

	public interface Listener {
		void onLoading();

		void onLoaded();

		void onContentShown();

		void onError(AdError error);

		void onClosed();
	}

	private static final Map<String, Ad> instances = new HashMap<>();

	/** Loaded (AppWallAd, CampaignAd) or valid (the web view ads). */
	public boolean loaded;
	public String contentUrl;
	public String clickUrl;
	public String redirectUrl;
	public String trackingInfo;
	public Listener listener;
	public final List<String> reports = new ArrayList<>();

	@SuppressWarnings("unchecked")
	static synchronized <T extends Ad> T instance(Class<T> kind, String id) {
		String key = kind.getName() + "/" + id;
		try {
			if (!instances.containsKey(key))
				instances.put(key, kind.getDeclaredConstructor().newInstance());
			return (T) instances.get(key);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	void report(String event, Object data) {
		Logger.info("Ad", event + " " + data);
		reports.add(event + " " + data);
	}

	public Listener getListener() {
		return listener;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public boolean isValid() {
		return loaded;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public String getTrackingInfo() {
		return trackingInfo;
	}

	public void reportImpression(String trackingInfo) {
		report("impression", trackingInfo);
	}

	public void reportClick(String trackingInfo) {
		report("click", trackingInfo);
	}

	public void onError(AdError error) {
		report("error", error.code);
		if (listener != null)
			listener.onError(error);
	}
}
