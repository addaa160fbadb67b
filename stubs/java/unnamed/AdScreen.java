package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for the ad library's core: what AdActivity and AdWebViewActivity share. The ad's page
 * runs in a WebView whose JavaScript interface ("Android") is the screen itself.
 */
abstract class AdScreen extends Activity {

	protected Ad ad;
	protected WebView webView;

	public abstract Ad getBaseAd();

	public Ad.Listener getListener() {
		return getBaseAd().getListener();
	}

	public WebViewClient createWebViewClient() {
		return new WebViewClient();
	}

	public WebChromeClient createWebChromeClient() {
		return new WebChromeClient();
	}

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	WebView newWebView() {
		WebView view = new WebView(this);
		view.getSettings().setJavaScriptEnabled(true);
		view.setWebViewClient(createWebViewClient());
		view.setWebChromeClient(createWebChromeClient());
		view.addJavascriptInterface(this, "Android");
		return view;
	}

	public void loadContent() {
		webView.loadUrl(getBaseAd().getContentUrl());
	}

	public void openUrl(String url) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (ActivityNotFoundException e) {
			Logger.error("No app opens " + url);
		}
	}

	public void openClickUrl(String url) {
		openUrl(url);
	}

	public void exit() {
		finish();
	}

	public void restart() {
		loadContent();
	}

	@JavascriptInterface
	public void closeAd() {
		runOnUiThread(this::exit);
	}

	@JavascriptInterface
	public void click() {
		reportClick();
	}

	/**
	 * The older way for a page to call one of the other actions by name.
	 */
	@JavascriptInterface
	public void doAction(String action, String params) {
		switch (String.valueOf(action)) {
			case "close":
				closeAd();
				break;
			case "click":
				click();
				break;
			case "replay":
				replay();
				break;
			case "skip":
				skipAd();
				break;
			case "finished":
				reportFinished();
				break;
			default:
				Logger.debug("Unknown action " + action + " " + params);
		}
	}

	@JavascriptInterface
	public void reportClick() {
		getBaseAd().reportClick(getBaseAd().getTrackingInfo());
		openClickUrl(getBaseAd().getClickUrl());
	}

	@JavascriptInterface
	public void replay() {
		runOnUiThread(this::restart);
	}

	@JavascriptInterface
	public void skipAd() {
		closeAd();
	}

	@JavascriptInterface
	public void reportFinished() {
		getBaseAd().report("finished", getBaseAd().getTrackingInfo());
	}
}
