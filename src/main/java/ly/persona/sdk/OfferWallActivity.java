/*
 * Hosts an offer wall page in a WebView and reports its progress to the listener held by the base
 * activity. The OfferWallAd is created lazily from the "OfferWallAd" Intent extra, and verifyAd
 * closes the screen if it is invalid. A loading view is added to the layout, shown when
 * loadContent starts and hidden when the chrome client reports that loading is complete. The
 * listener hears onLoading, then onLoaded (guarded by loadReported) and onContentShown, with
 * onError for any load error. External links are kept out of the WebView and passed to openUrl.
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
import unnamed.AdError;
import unnamed.AdWebViewActivity;
import unnamed.Logger;
import unnamed.OfferWallAd;
import unnamed.ProgressChromeClient;
import unnamed.UrlUtils;

public final class OfferWallActivity extends AdWebViewActivity {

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
        return getOfferWallAd();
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
    public void reportClick() {
        super.reportClick();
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

    protected OfferWallAd getOfferWallAd() {
        if (ad == null) {
            // Built once from the extra and cached in the shared ad field; the cast relies on no
            // other Ad type having been stored there.
            ad = OfferWallAd.create(getIntent().getStringExtra("OfferWallAd"));
        }
        return (OfferWallAd) ad;
    }

    @Override
    public void verifyAd() {
        // An invalid ad sends error code 1 to any listener, is logged either way, and closes the
        // activity.
        if (!getOfferWallAd().isValid()) {
            if (getListener() != null) {
                getListener().onError(AdError.create(1, "You need to setAppId() first"));
            }
            Logger.error("You need to setAppId() first");
            finish();
        }
    }

    @Override
    public void buildLayout(RelativeLayout rootLayout, Bundle bundle) {
        // The loading view is added to the root before the base class builds its part of the
        // layout.
        addLoadingView(rootLayout);
        super.buildLayout(rootLayout, bundle);
    }

    @Override
    public void loadContent() {
        // The loading view and onLoading come before super.loadContent, so the listener hears
        // onLoading ahead of any onLoaded or onError from this page.
        showLoading();
        if (getListener() != null) {
            getListener().onLoading();
        }
        super.loadContent();
    }

    @Override
    public WebViewClient createWebViewClient() {
        return new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String url) {
                // loadReported keeps onLoaded to a single call, even when several pages finish in
                // this WebView.
                super.onPageFinished(webView, url);
                if (getListener() != null && !loadReported) {
                    getListener().onLoaded();
                    loadReported = true;
                }
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                // Unlike onLoaded, errors are not counted once: every failing load sends its own
                // code 3 error.
                if (getListener() != null) {
                    getListener().onError(AdError.create(3, "Error while loading"));
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Logger.debug("shouldOverrideUrlLoading: " + url);
                // External URLs go to openUrl, and returning true keeps the WebView from loading
                // them. All other URLs get the default handling.
                if (UrlUtils.isExternalUrl(url)) {
                    openUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }
        };
    }

    @Override
    public WebChromeClient createWebChromeClient() {
        return new ProgressChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Console output is logged under the "chromium" tag in the form message at
                // source:line; returning true marks the message as handled.
                Logger.log("chromium", consoleMessage.message() + " at " + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber());
                return true;
            }

            @Override
            public void onLoadComplete() {
                // Hides the view that loadContent showed, then tells any listener the content is
                // visible.
                hideLoading();
                if (getListener() != null) {
                    getListener().onContentShown();
                }
            }
        };
    }
}
