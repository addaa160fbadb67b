package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Stand-in for the ad library's base of web view ads. On create: verifyAd, then buildLayout
 * (the WebView under anything added before it) and styleLayout on a root layout, then
 * loadContent.
 */
public abstract class AdWebViewActivity extends AdScreen {

	protected boolean loadReported;
	private ProgressBar loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		verifyAd();
		if (isFinishing())
			return;

		RelativeLayout root = new RelativeLayout(this);
		webView = newWebView();
		buildLayout(root, savedInstanceState);
		styleLayout(root);
		setContentView(root);
		loadContent();
	}

	public abstract Ad getAd();

	@Override
	public Ad getBaseAd() {
		return getAd();
	}

	public void verifyAd() {
	}

	public void buildLayout(RelativeLayout rootLayout, Bundle bundle) {
		rootLayout.addView(webView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void styleLayout(RelativeLayout rootLayout) {
		rootLayout.setBackgroundColor(Color.BLACK);
	}

	@Override
	public void exit() {
		closeActivity();
	}

	public void closeActivity() {
		finish();
	}

	public void addLoadingView(RelativeLayout rootLayout) {
		loadingView = new ProgressBar(this);
		loadingView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootLayout.addView(loadingView, params);
	}

	public void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * Reports the click on the app with appId through the ad.
	 */
	public void sendClick(String appId) {
		getAd().report("click appId=" + appId, getAd().getTrackingInfo());
	}
}
