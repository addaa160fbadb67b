package unnamed;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Stand-in for the ad library's chrome client that tells when a page has loaded.
 */
public class ProgressChromeClient extends WebChromeClient {

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		if (newProgress == 100)
			onLoadComplete();
	}

	public void onLoadComplete() {
	}
}
