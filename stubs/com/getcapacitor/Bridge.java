// Stand-in for Capacitor's Bridge (see BridgeActivity): the WebView and the URL it serves from.
package com.getcapacitor;

import android.webkit.WebView;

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
