/*
 * Displays a campaign ad in the inherited WebView screen with a corner overlay, where a circular
 * progress ring and a seconds counter run before the close button appears. onCreateContent fixes
 * the order: inherited content first, then the sizes the overlay depends on, the overlay itself, a
 * hidden close button, the requested orientation, the impression report with the countdown start,
 * and finally the displayed mark. The anonymous CountdownTimer drives the overlay: ticks update
 * the ring and the text, and onFinish swaps both for the close button. Lifecycle callbacks pause
 * and resume that timer, and page script can end it early through reportFinished or restart.
 */
package ly.persona.sdk;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import unnamed.ActivityUtils;
import unnamed.Ad;
import unnamed.AdActivity;
import unnamed.AdError;
import unnamed.CampaignAd;
import unnamed.CircularProgressView;
import unnamed.CountdownTimer;
import unnamed.Logger;
import unnamed.R;
import unnamed.UrlUtils;

/**
 * Full-screen ad with a countdown overlay. The close button stays hidden until the countdown ends
 * or is reset, or shows at once when the countdown is disabled.
 */
public class CampaignPlayableActivity extends AdActivity {
	protected TextView countdownText;
	protected CircularProgressView progressView;
	protected ImageView closeButton;
	/**
	 * Display density, doubled on screens larger than six inches; the ring size and stroke scale
	 * from it.
	 */
	protected float density;
	protected int progressWidth;
	protected int progressHeight;

	/**
	 * Countdown lengths in seconds: rewarded ads wait maxSeconds, others wait skipSeconds.
	 */
	protected final int maxSeconds = 30;
	protected final int skipSeconds = 5;

	protected final int unsetFlag = 0;
	protected final int invalidId = -1;
	

	private View.OnClickListener closeClickListener = new View.OnClickListener()
	{
		@Override public void onClick(View view)
		{
			onCloseClicked();
		}
	};


	@Override public void onCreateContent(RelativeLayout container, Bundle savedInstanceState)
	{
		super.onCreateContent(container, savedInstanceState);

		initSizes();
		buildOverlay(container);
		setCloseButtonEnabled(false);
		applyOrientation();
		beginPlayback();
		getCampaignAd().markDisplayed();
	}

	@Override
	public Ad getBaseAd() {
		return getCampaignAd();
	}

	protected void applyOrientation() {
		String orientation = getIntent().getStringExtra("ort");

		// With no "ort" extra the orientation is left unchanged. An unknown value falls back to
		// the "currentOrt" extra, or to sensor rotation when that extra is absent.
		if (orientation != null) {
			switch (orientation) {
			case "all":
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				break;
			case "portrait":
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case "landscape":
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			default:
				setRequestedOrientation(getIntent().getIntExtra("currentOrt", ActivityInfo.SCREEN_ORIENTATION_SENSOR));
			}
		}
	}

	protected void initSizes()
	{
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Inches are pixels divided by density times 160. A 1080x1920 screen at density 3.0
		// measures 2.25 by 4.0 inches, a diagonal of about 4.6, so density stays 3 and the ring is
		// 81 pixels. A 1600x2560 screen at density 2.0 measures 5 by 8 inches, about 9.4 diagonal,
		// so density becomes 4 and the ring is 108 pixels.
		double xInches = metrics.widthPixels / (double) (metrics.density * DisplayMetrics.DENSITY_DEFAULT);
		double yInches = metrics.heightPixels / (double) (metrics.density * DisplayMetrics.DENSITY_DEFAULT);
		double screenDiagonal = Math.sqrt((xInches * xInches) + (yInches * yInches));

		density = getResources().getDisplayMetrics().density;

		if (screenDiagonal > 6) {
			density *= 2;
		}

		progressWidth = (int)(27 * density);
        progressHeight = (int)(27 * density);
	}

	protected void buildOverlay(RelativeLayout container)
	{
		RelativeLayout layout = new RelativeLayout(getApplicationContext());
		RelativeLayout.LayoutParams imgparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The inner layout sits at the container's top right with 15-pixel margins. The close
		// button, counter and ring are all centered inside it, so they share one spot and only
		// visibility decides which one shows.
		imgparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imgparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		imgparams.setMargins(0, 15, 15, 0);
		RelativeLayout.LayoutParams textparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		closeButton = new ImageView(getApplicationContext());
		closeButton.setImageResource(R.drawable.close);
		closeButton.setBackgroundResource(R.drawable.close);
		closeButton.setOnClickListener(closeClickListener);
		// Visible only briefly, because onCreateContent hides and disables the button right after
		// the overlay is built.
		closeButton.setVisibility(View.VISIBLE);

		layout.addView(closeButton, textparams);
		
		countdownText = new TextView(getApplicationContext());
		countdownText.setBackgroundColor(Color.TRANSPARENT);
		countdownText.setTextColor(Color.WHITE);
		countdownText.setShadowLayer(1.5f, -1, 1, Color.LTGRAY);
		// Starts at skipSeconds whatever the ad type; onTick overwrites it with the seconds
		// remaining.
		countdownText.setText(String.valueOf(skipSeconds));

		countdownText.setVisibility(View.GONE);

		layout.addView(countdownText, textparams);
		
		progressView = new CircularProgressView(getApplicationContext());
		RelativeLayout.LayoutParams progressParam = new RelativeLayout.LayoutParams(
				progressWidth, progressHeight);
		progressParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		layout.addView(progressView, progressParam);
		
		progressView.setIndeterminate(false);
		progressView.setColor(Color.WHITE);
		
		// The ring stroke scales with density, so density 3 gives 5 pixels. Results below 1 are
		// raised to 1 so the ring is still drawn.
		int thickness = (int) (1.7 * density);
		
		if (thickness < 1) {
			thickness = 1; //minimal thickness
		}
		
		progressView.setThickness(thickness);
		
		container.addView(layout, imgparams);
		
	}
	
	/**
	 * A hidden button is also disabled, so it ignores clicks.
	 */
	protected void setCloseButtonEnabled(boolean enabled) {
		int visibility = enabled ? View.VISIBLE : View.GONE;
		
		closeButton.setVisibility(visibility);
		closeButton.setEnabled(enabled);
	}

	protected void onCloseClicked()
	{
		closeAd();
	}

	@Override public void checkLoaded()
	{
		// An unloaded ad reports error code 1 to the listener and ends the activity instead of
		// showing.
		if (!getCampaignAd().isLoaded()) {
			if (getListener() != null) {
				getListener().onError(AdError.create(1, "Use load() first before show()"));
			}

			Logger.error("Use load() first before show()");
			finish();
		}
	}

	protected CampaignAd getCampaignAd()
	{
		// Resolved once from the "CampaignAd" extra and cached in the inherited field.
		if (ad == null) {
			ad = CampaignAd.getInstance(getIntent().getStringExtra("CampaignAd"));
		}

		return (CampaignAd)ad;
	}

	protected void beginPlayback()
	{
		getCampaignAd().reportImpression(getCampaignAd().getTrackingInfo());
		startCountdown();
	}

	@Override @JavascriptInterface @Deprecated public void click() {
		super.click();
	}

	@Override @JavascriptInterface public void closeAd() {
		super.closeAd();
	}

	@Override @JavascriptInterface @Deprecated public void doAction(String value, String params) {
		super.doAction(value, params);
	}

	@Override @JavascriptInterface public void replay() {
		super.replay();
	}

	@Override @JavascriptInterface public void skipAd() {
		super.skipAd();
	}

	@Override
	@JavascriptInterface public void reportClick()
	{
		getCampaignAd().reportClick(getCampaignAd().getTrackingInfo());
		openClickUrl(getCampaignAd().getClickUrl());
		
		// The click URL always opens. The redirect URL opens as well, but only when the ad holds a
		// non-empty one.
		if (hasRedirectUrl())
		{
			openRedirectUrl(getCampaignAd().getRedirectUrl());
		}
	}

	@Override
	@JavascriptInterface public void reportFinished()
	{
		// Completion is reported first, then the countdown is cut short so the close button
		// appears.
		getCampaignAd().reportComplete(getCampaignAd().getTrackingInfo());
		resetTimer();
	}

	@Override public WebViewClient createWebViewClient()
	{
		return new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String redirectUrl)
			{
				Logger.debug("RedirectUrl: " + redirectUrl);

				// Redirect URLs are always consumed by returning true. handleRedirect runs only
				// when the ad has no redirect URL yet and the activity is not finishing.
				if (UrlUtils.isRedirect(redirectUrl)) 
				{
					if (hasRedirectUrl())
					{
						Logger.debug("Redirecting finished");
					}
					else if (ActivityUtils.isFinishing(CampaignPlayableActivity.this)) 
					{
					    Logger.debug("Activity is Finishing, Redirecting finished");   
					} 
					else 
					{
						handleRedirect(redirectUrl);
					}

					return true;
				} 
				else
				{
					return super.shouldOverrideUrlLoading(view, redirectUrl);
				}
			}
		};
	}

	private boolean hasRedirectUrl()
	{
		return !TextUtils.isEmpty(getCampaignAd().getRedirectUrl());
	}

	@Override public void exit()
	{
		finish();
	}

	@Override public void restart()
	{
		// Views are cleared before the inherited restart runs, and the countdown is then ended
		// early.
		container.removeAllViews();
		super.restart();
		resetTimer();
	}

	@Override public void onBackPressed()
	{
		// Because && binds tighter than ||, non-rewarded ads always close on back, and rewarded
		// ones close only once the close button is visible. Otherwise back is ignored, since the
		// inherited handler is never called.
		if (!getCampaignAd().isRewarded() || closeButton.getVisibility() == View.VISIBLE && getCampaignAd().isRewarded()) {
			finish();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		resumeTimer();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The countdown stops while the activity is paused and continues from onResume.
		pauseTimer();
	}

	@Override public void onDestroy()
	{
		super.onDestroy();

		CampaignAd ad = getCampaignAd();

		// The ad's resources are released after the inherited teardown.
		if (ad != null) {
			ad.release();
		}
	}
	
	protected void pauseTimer() {
		// With the countdown disabled, every timer method returns early, and the close button
		// shows from the start.
		if (getCampaignAd().isCountdownDisabled()) {
			return;
		}

		countdownTimer.pause();
	}

	protected void resumeTimer() {
		if (getCampaignAd().isCountdownDisabled()) {
			return;
		}
		
		// Only a paused timer is resumed.
		if (countdownTimer.isPaused()) {
			countdownTimer.resume();
		}
	}

	protected void startCountdown() {
		CampaignAd ad = getCampaignAd();
		
		// With the countdown disabled, the close button shows at once and no timer starts.
		if (ad.isCountdownDisabled()) {
			setCloseButtonEnabled(true);
			return;
		}
		
		// When this is called on the UI thread, resetTimer's body runs at once: it cancels any
		// earlier countdown and shows the close button. The lines below then hide the button again
		// for the new run.
		resetTimer();
		
		closeButton.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
		countdownText.setVisibility(View.VISIBLE);
		
		// A rewarded ad counts 30 seconds against a ring maximum of 30, and other ads count 5. The
		// ring starts full and each tick lowers it.
		int seconds = ad.isRewarded()
				? maxSeconds
				: skipSeconds;
		progressView.setMaxProgress(seconds);
		progressView.setProgress(progressView.getMaxProgress());
		long millis = TimeUnit.SECONDS.toMillis(seconds);
		
		countdownTimer.setDuration(millis);
		countdownTimer.start();
	}

	private void resetTimer() {
		if (getCampaignAd().isCountdownDisabled()) {
			return;
		}
		
		// Cancelling and then calling onFinish directly ends the countdown as if it had run out.
		// Posting to the UI thread lets callers from page script, which do not run on that thread,
		// touch the views.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				countdownTimer.cancel();
				countdownTimer.onFinish();
			}
		});
	}
	
    private CountdownTimer countdownTimer = new CountdownTimer() {
		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, truncated: 4,600 ms shows 4, and the ring drops to the same
			// value against its maximum.
			int sec = (int) (millisUntilFinished / 1000L);
			
			countdownText.setText(String.valueOf(sec));
			progressView.setProgress(sec);
		};
		
    	@Override
		public void onFinish() { //Complete timer
			progressView.setVisibility(View.GONE);
			setCloseButtonEnabled(true);
			countdownText.setVisibility(View.GONE);
		}
	};
}
