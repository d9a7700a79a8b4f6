// Stand-in for Capacitor's BridgeActivity: Capacitor's Android library is Gradle-only and not
// served to this Maven build. It shows the app's pages from the assets in a WebView, no more.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class BridgeActivity extends Activity {

    private Bridge bridge;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        bridge = new Bridge(webView, "file:///android_asset/public");
        webView.setWebViewClient(new BridgeWebViewClient(bridge));
        setContentView(webView);
        webView.loadUrl(bridge.getServerUrl() + "/index.html");
    }

    public Bridge getBridge() {
        return bridge;
    }
}
