// Stand-in for Capacitor's BridgeWebViewClient (see BridgeActivity): the WebView's default handling.
package com.getcapacitor;

import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {

    public BridgeWebViewClient(Bridge bridge) {
    }
}
