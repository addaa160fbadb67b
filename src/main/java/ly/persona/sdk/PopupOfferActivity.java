/*
 * Shows a popup offer page in a transparent WebView screen and turns clicks from its JavaScript
 * into tracked redirects. The PopupOfferAd is made lazily from the "PopupOfferAd" Intent extra. An
 * impression is tracked with the ad's tracking id right after the base layout is built. click,
 * click(url) and reportClick all end in the same path: track a click, then open the ad's click
 * URL. closeActivity only finishes the screen.
 */
package ly.persona.sdk;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import unnamed.Ad;
import unnamed.AdError;
import unnamed.AdWebViewActivity;
import unnamed.Logger;
import unnamed.PopupOfferAd;
import unnamed.UrlUtils;

public final class PopupOfferActivity extends AdWebViewActivity {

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
        return getPopupOfferAd();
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
    public void buildLayout(RelativeLayout rootLayout, Bundle bundle) {
        super.buildLayout(rootLayout, bundle);
        // Runs after super.buildLayout, so an impression is tracked each time the layout is built
        // and only once the views exist.
        markViewed();
    }

    @Override
    public void styleLayout(RelativeLayout rootLayout) {
        super.styleLayout(rootLayout);
        // The WebView, root and window are all cleared so that only the page's own content is
        // drawn over what lies beneath.
        webView.setBackgroundColor(Color.TRANSPARENT);
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    protected PopupOfferAd getPopupOfferAd() {
        if (ad == null) {
            // Built once from the extra and kept in the inherited ad field; the cast assumes
            // nothing else stored a different Ad type there.
            ad = PopupOfferAd.create(getIntent().getStringExtra("PopupOfferAd"));
        }
        return (PopupOfferAd) ad;
    }

    @Override
    public void verifyAd() {
        // An invalid ad sends error code 1 to any listener, is logged, and closes the screen.
        if (!getPopupOfferAd().isValid()) {
            if (getListener() != null) {
                getListener().onError(AdError.create(1, "placementId should not be empty."));
            }
            Logger.error("placementId should not be empty.");
            finish();
        }
    }

    @Override
    public WebViewClient createWebViewClient() {
        return new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // The flag is set only when a listener receives onLoaded. Without a listener it
                // stays false, so a listener present when a later page finishes still gets the
                // call.
                if (!(getListener() == null || PopupOfferActivity.this.loadReported)) {
                    getListener().onLoaded();
                    PopupOfferActivity.this.loadReported = true;
                }
                // Checked after every finished page, so an external URL that loaded inside the
                // WebView is also handed to openUrl afterwards.
                if (UrlUtils.isExternalUrl(url)) {
                    openUrl(url);
                }
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                // Each failing load sends its own code 3 error, with no once-only guard.
                if (getListener() != null) {
                    getListener().onError(AdError.create(3, "Error while loading"));
                }
            }
        };
    }

    @Override
    public void closeActivity() {
        finish();
    }

    protected void markViewed() {
        getPopupOfferAd().trackImpression(getPopupOfferAd().getTrackingId());
    }

    @JavascriptInterface
    public void click(String url) {
        // The url argument is ignored; the target always comes from the ad's click URL.
        click();
    }

    @Override
    @JavascriptInterface
    public void reportClick() {
        // Sends reportClick through the same click handling, so it also tracks a click and opens
        // the click URL.
        click();
    }

    @Override
    @JavascriptInterface
    public void click() {
        // The click URL and tracking id both come from the stored ad, not from the page, and the
        // click is tracked before the redirect opens.
        String redirectUrl = getPopupOfferAd().getClickUrl();
        getPopupOfferAd().trackClick(getPopupOfferAd().getTrackingId());
        openClickUrl(redirectUrl);
    }
}
