package unnamed;

import android.net.Uri;

/**
 * Stand-in for the ad library's URL helpers.
 */
public class UrlUtils {

	/**
	 * A URL that leaves the web content for another app: any scheme but http(s), or the store.
	 */
	public static boolean isExternalUrl(String url) {
		if (url == null)
			return false;
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		return !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)
				|| "play.google.com".equalsIgnoreCase(uri.getHost());
	}

	/**
	 * A click redirect ends where the URL leaves the web content.
	 */
	public static boolean isRedirect(String url) {
		return isExternalUrl(url);
	}
}
