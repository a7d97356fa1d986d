/*
 * Replacement for the web view library (not served), with the members WebViewActivity calls:
 * d_2.t(activity).H(parent, params).a().a().b().a(url) puts a platform WebView into the parent
 * and loads the url; c() goes back in the page's history and says whether it did.
 */
package com.just.agentweb;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class d_2 {
    private final WebView webView;

    private d_2(WebView webView) {
        this.webView = webView;
    }

    public static Builder t(Activity activity) {
        return new Builder(activity);
    }

    /** Back: goes back a page when there is one, and says whether it did. */
    public boolean c() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public static final class Builder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams params;

        Builder(Activity activity) {
            this.activity = activity;
        }

        /** The view the page goes into, and its layout there. */
        public Builder H(ViewGroup parent, ViewGroup.LayoutParams params) {
            this.parent = parent;
            this.params = params;
            return this;
        }

        /** A step of the library's default set-up; nothing to choose here. */
        public Builder a() {
            return this;
        }

        public Builder b() {
            return this;
        }

        /** Creates the web view in its parent and loads the url. */
        public d_2 a(String url) {
            WebView webView = new WebView(activity);
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            parent.addView(webView, params);
            webView.loadUrl(url);
            return new d_2(webView);
        }
    }
}
