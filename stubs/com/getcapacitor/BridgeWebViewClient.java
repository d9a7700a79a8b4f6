// Stand-in for Capacitor's BridgeWebViewClient (see BridgeActivity).
package com.getcapacitor;

import android.content.Intent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {

    private final Bridge bridge;

    public BridgeWebViewClient(Bridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The stub decides by a prefix match on the asset URL alone. Capacitor's client lets
        // plugins decide first.
        if (request.getUrl().toString().startsWith(bridge.getServerUrl() + "/")) return false;
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
        } catch (Exception ignored) {}
        return true;
    }
}
