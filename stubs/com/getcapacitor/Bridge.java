// Stand-in for Capacitor's Bridge (see BridgeActivity).
package com.getcapacitor;

import android.webkit.WebView;

/**
 * Keeps only a WebView and URL, unlike Capacitor's.
 */
public class Bridge {

    private final WebView webView;
    private final String serverUrl;

    Bridge(WebView webView, String serverUrl) {
        this.webView = webView;
        this.serverUrl = serverUrl;
    }

    public WebView getWebView() {
        return webView;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
