package unnamed;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Stand-in for the ad library's chrome client: a page that closes its window asks to close the
 * ad.
 */
public class AdChromeClient extends WebChromeClient {

	@Override
	public void onCloseWindow(WebView window) {
		super.onCloseWindow(window);
		onCloseRequested();
	}

	public void onCloseRequested() {
	}
}
