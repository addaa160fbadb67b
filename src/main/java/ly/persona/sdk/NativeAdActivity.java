/*
 * Shows a native ad's tracking page in a WebView screen built on AdWebViewActivity. onCreate
 * copies the tracking URL, app id and placement id from the launching Intent, lets the base class
 * set up, then reports a click if an app id is present. The NativeAd is built lazily from the
 * placement id. loadContent opens the tracking URL, and the WebView client closes the screen once
 * navigation reaches an external URL.
 */
package ly.persona.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import unnamed.Ad;
import unnamed.ActivityUtils;
import unnamed.AdError;
import unnamed.AdWebViewActivity;
import unnamed.Logger;
import unnamed.NativeAd;
import unnamed.UrlUtils;

public class NativeAdActivity extends AdWebViewActivity {

    private String trackingUrl;
    private String appId;
    private String placementId;

    @Override
    @Deprecated
    @JavascriptInterface
    public void click() {
        super.click();
    }

    @Override
    @JavascriptInterface
    public void closeAd() {
        super.closeAd();
    }

    @Override
    @Deprecated
    @JavascriptInterface
    public void doAction(String action, String value) {
        super.doAction(action, value);
    }

    @Override
    public Ad getAd() {
        return getNativeAd();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    @JavascriptInterface
    public void replay() {
        super.replay();
    }

    @Override
    @JavascriptInterface
    public void reportFinished() {
        super.reportFinished();
    }

    @Override
    @JavascriptInterface
    public void skipAd() {
        super.skipAd();
    }

    @Override
    public void onCreate(Bundle bundle) {
        Intent intent = getIntent();
        // The extras are read before super.onCreate, so these fields are already set if the base
        // class calls loadContent or getAd while it is being created; an absent extra leaves its
        // field null.
        trackingUrl = intent.getStringExtra("trackingUrl");
        appId = intent.getStringExtra("appId");
        placementId = intent.getStringExtra("placementId");
        super.onCreate(bundle);
        // Runs once per creation, after the base setup has finished.
        reportClick();
    }

    @Override
    public void verifyAd() {
        if (!getNativeAd().isValid()) {
            if (getListener() != null) {
                getListener().onError(AdError.create(1, "Use load() first before show()"));
            }
            Logger.error("Use load() first before show()");
            finish();
        }
    }

    protected NativeAd getNativeAd() {
        // The ad is built once from placementId and kept in the inherited ad field; the cast
        // assumes that no other Ad type was stored there first.
        if (ad == null) {
            ad = NativeAd.create(placementId);
        }
        return (NativeAd) ad;
    }

    @Override
    public void reportClick() {
        if (hasAppId()) {
            sendClick(appId);
        }
    }

    /**
     * A null app id and an empty one both count as absent.
     */
    private boolean hasAppId() {
        return !TextUtils.isEmpty(appId);
    }

    @Override
    public void loadContent() {
        webView.loadUrl(trackingUrl);
    }

    @Override
    public WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String redirectUrl) {
                Logger.debug("RedirectUrl: " + redirectUrl);
                // Only external URLs close the screen. With an app id the URL is not opened,
                // because onCreate already sent the click. Without one, openUrl runs unless the
                // activity is already finishing. finish is called in every external case.
                if (UrlUtils.isExternalUrl(redirectUrl)) {
                    if (hasAppId()) {
                        Logger.debug("Redirecting finished");
                    } else if (ActivityUtils.isFinishing(NativeAdActivity.this)) {
                        Logger.debug("Activity is Finishing, Redirecting finished");
                    } else {
                        openUrl(redirectUrl);
                    }
                    finish();
                }
                // The default result is returned for every URL, including external ones.
                return super.shouldOverrideUrlLoading(webView, redirectUrl);
            }
        };
    }
}
