package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

/**
 * Stand-in for the ad library's base of full-screen ads. On create: checkLoaded, then a root
 * layout holding the container with the content (the WebView), onCreateLayout (by default
 * onCreateContent), then startContent, which loads the ad's page.
 */
public abstract class AdActivity extends AdScreen {

	protected RelativeLayout container;
	protected View contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkLoaded();
		if (isFinishing())
			return;

		RelativeLayout root = new RelativeLayout(this);
		root.setBackgroundColor(Color.BLACK);
		container = new RelativeLayout(this);
		root.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webView = newWebView();
		contentView = webView;
		container.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(root);

		onCreateLayout(root, savedInstanceState);
		startContent();
	}

	public void checkLoaded() {
	}

	public void onCreateLayout(RelativeLayout layout, Bundle bundle) {
		onCreateContent(container, bundle);
	}

	public void onCreateContent(RelativeLayout container, Bundle savedInstanceState) {
	}

	public void hideContent(RelativeLayout layout) {
		contentView.setVisibility(View.GONE);
	}

	public void startContent() {
		playContent();
	}

	public void playContent() {
		loadContent();
	}

	/**
	 * Rebuilds the content in the container and starts it again.
	 */
	@Override
	public void restart() {
		container.removeAllViews();
		container.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		onCreateContent(container, null);
		startContent();
	}

	public void showCloseButton(RelativeLayout container) {
		ImageView close = new ImageView(this);
		close.setImageResource(R.drawable.close);
		close.setOnClickListener(v -> closeAd());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		container.addView(close, params);
	}

	/**
	 * The ad keeps the redirect URL, which opens outside the app.
	 */
	public void handleRedirect(String url) {
		getBaseAd().redirectUrl = url;
		openRedirectUrl(url);
		onRedirectComplete();
	}

	public void onRedirectComplete() {
	}

	public void openRedirectUrl(String url) {
		openUrl(url);
	}

	public void showPopup() {
		Toast.makeText(this, "Opening the offer", Toast.LENGTH_SHORT).show();
	}

	public void refreshAd() {
		loadContent();
	}

	public void handleClose() {
		exit();
	}
}
