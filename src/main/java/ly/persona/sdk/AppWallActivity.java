/*
 * Shows an app-wall ad inside the WebView screen inherited from AdActivity and passes page events
 * on to the ad listener. The ad object is looked up lazily from an intent extra and cached in the
 * inherited field, so every report call goes through getAd(). The WebViewClient sends page-load
 * success and failure to the listener and takes redirect URLs away from the WebView for
 * handleRedirect. A close request from the page runs handleClose before the listener hears
 * onClosed, and methods annotated with JavascriptInterface are the ones page script may call.
 */
package ly.persona.sdk;

import android.os.Bundle;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import unnamed.Ad;
import unnamed.AdActivity;
import unnamed.AdChromeClient;
import unnamed.AdError;
import unnamed.AppWallAd;
import unnamed.ClickReport;
import unnamed.Logger;
import unnamed.UrlUtils;

public class AppWallActivity extends AdActivity {
	/**
	 * Looks up the ad by the id in the "AppWallAd" extra on first use only; later calls return the
	 * cached object, cast to AppWallAd.
	 */
	protected AppWallAd getAd()
	{
		if (ad == null) {
			ad = AppWallAd.getInstance(getIntent().getStringExtra("AppWallAd"));
		}

		return (AppWallAd) ad;
	}

	@Override	public void onCreateContent(RelativeLayout container, Bundle savedInstanceState)
	{
		// The close button is added before the inherited content is built, and the impression is
		// reported only after that content exists.
		showCloseButton(container);
		super.onCreateContent(container, savedInstanceState);
		markShown();
	}

	@Override	public void checkLoaded()
	{
		// When the ad was never loaded, the listener gets error code 1 and the activity finishes
		// instead of showing an empty wall.
		if (!getAd().isLoaded()) {
			if (getListener() != null) {
				getListener().onError(AdError.create(1, "Use load() first before show()"));
			}

			Logger.error("Use load() first before show()");
			finish();
		}
	}

	@Override	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override	public void onRedirectComplete()
	{
		// Once a redirect completes, the popup is shown before the ad is refreshed.
		showPopup();

		refreshAd();
	}

	@Override
	public Ad getBaseAd() {
		return getAd();
	}

	@Override	public WebViewClient createWebViewClient()
	{
		return new WebViewClient()
		{
			@Override	public void onPageFinished(WebView webView, String url)
			{
				super.onPageFinished(webView, url);
				
				if (getListener() != null) {
					getListener().onLoaded();
				}
			}
			
			@Override public void onReceivedError(WebView webView, int errorCode, String description, String url) {
				super.onReceivedError(webView, errorCode, description, url);
				
				if (getListener() != null) {
					getListener().onError(AdError.create(3, "Error while loading"));
				}
			} 
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String redirectUrl)
			{
				Logger.debug("shouldOverrideUrlLoading: " + redirectUrl);

				// Returning true stops the WebView from loading a redirect URL itself; other URLs
				// get the default handling.
				if (UrlUtils.isRedirect(redirectUrl)) {
					handleRedirect(redirectUrl);
					return true;
				} else {
					return super.shouldOverrideUrlLoading(view, redirectUrl);
				}
			}
		};
	}

	@Override	public WebChromeClient createWebChromeClient()
	{
		return new AdChromeClient()
		{
			@Override	public boolean onConsoleMessage(ConsoleMessage cm)
			{
				Logger.log("chromium", cm.message() + " at " + cm.sourceId() + ":" + cm.lineNumber());
				// Returning true marks the console message as handled once it is logged with its
				// source and line.
				return true;
			}

			@Override	public void onCloseRequested()
			{
				handleClose();
				
				if (getListener() != null) {
					getListener().onClosed();
				}
			}
		};
	}

	@Override	@JavascriptInterface public void closeAd()
	{
		super.closeAd();
	}

	protected void markShown()
	{
		getAd().reportImpression(getAd().getTrackingInfo());
	}

	@Override	@JavascriptInterface @Deprecated public void click()
	{
		super.click();
	}

	@Override
	@JavascriptInterface @Deprecated public void doAction(String action, String params)
	{
		super.doAction(action, params);
	}

	@Override
	@JavascriptInterface public void reportClick()
	{
		super.reportClick();
	}
	
	@Override
	@JavascriptInterface public void replay()
	{
		super.replay();
	}
    
	@Override
	@JavascriptInterface public void skipAd()
	{
		super.skipAd();
	}
	
	@Override
	@JavascriptInterface public void reportFinished()
	{
		super.reportFinished();
	}
	
	/**
	 * Page script passes click data here. The postback for the parsed click id and the opening of
	 * its URL happen only when the parsed info passes isValid; otherwise the call does nothing.
	 */
	@JavascriptInterface public void reportClick(String data)
    {
        ClickReport.PostbackInfo postbackInfo = ClickReport.PostbackInfo.parse(data);

        if (ClickReport.PostbackInfo.isValid(postbackInfo))
        {
            getAd().reportPostback(postbackInfo.clickId, getAd().getTrackingInfo());
            openClickUrl(postbackInfo.url);
        }
    }
}
