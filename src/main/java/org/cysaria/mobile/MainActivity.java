/*
 * Hosts a Capacitor web app in a WebView and adds native behaviour around it: portrait lock, a
 * script-callable DshBridge object, forced dark turned off on every resume, and links to two host
 * suffixes handed to another app. Back presses ask the page whether it can go back itself.
 * ensureBridge runs in both onCreate and onResume and attaches the interface once, as soon as the
 * WebView exists.
 */
package org.cysaria.mobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.BridgeWebViewClient;

public class MainActivity extends BridgeActivity {

    /**
     * Stops DshBridge from being registered twice; it is set only after addJavascriptInterface
     * returns without throwing.
     */
    private boolean bridgeAdded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because the bridge and its WebView are built there; if the
        // WebView is still null, onResume tries again.
        ensureBridge();
        // 锁定竖屏
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        try {
            // 拦截链接：仅将指定域名的链接交给系统浏览器打开，其余链接保持默认行为
            WebView wv = getBridge().getWebView();
            if (wv != null) {
                // Subclasses BridgeWebViewClient so the bridge's own loading logic still handles
                // every URL not caught below.
                wv.setWebViewClient(new BridgeWebViewClient(getBridge()) {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
                        Uri u = req.getUrl();
                        // A missing host becomes an empty string, so both suffix checks fail and
                        // the URL falls through to the default.
                        String host = u.getHost() == null ? "" : u.getHost();
                        // Suffix match, so subdomains count too; e.g. a.mobile.example is sent
                        // out.
                        if (host.endsWith("mobile-cn.example") || host.endsWith("mobile.example")) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, u));
                            } catch (Exception ignored) {}
                            // Returns true even when no app could open the intent, so the WebView
                            // never loads these URLs itself.
                            return true;
                        }
                        return super.shouldOverrideUrlLoading(view, req); // 默认行为
                    }
                });
            }
        } catch (Exception ignored) {}
    }

    // 仅在二级页（chat/mine）交给前端 __dshBack 返回主页；其余情况退到后台
    @Override
    public void onBackPressed() {
        try {
            WebView wv = getBridge() != null ? getBridge().getWebView() : null;
            if (wv != null) {
                String js = "(function(){try{var chat=document.getElementById('page-chat'),mine=document.getElementById('page-mine');"
                        + "var onSub=(chat&&!chat.hidden)||(mine&&!mine.hidden);"
                        + "if(onSub&&window.__dshBack){window.__dshBack();return '1';}return '0';}catch(e){return '0';}})()";
                // The callback runs later with a JSON-encoded result, e.g. "\"1\"", hence contains
                // rather than equals; null or any other value sends the task to the back.
                wv.evaluateJavascript(js, value -> {
                    if (value == null || !value.contains("1")) {
                        moveTaskToBack(true);
                    }
                });
                // The callback decides; the fallback below runs only with no WebView or after an
                // exception.
                return;
            }
        } catch (Exception ignored) {}
        moveTaskToBack(true);
    }

    private void ensureBridge() {
        try {
            WebView wv = getBridge() != null ? getBridge().getWebView() : null;
            if (wv == null || bridgeAdded) return;
            // Page scripts reach it as window.DshBridge; only its @JavascriptInterface methods are
            // callable.
            wv.addJavascriptInterface(new DshBridge(), "DshBridge");
            bridgeAdded = true;
        } catch (Exception ignored) {}
    }

    @Override
    public void onResume() {
        super.onResume();
        ensureBridge();
        // 每次回到前台时关闭 WebView 的强制暗色
        try {
            if (getBridge() != null && getBridge().getWebView() != null) {
                WebSettings s = getBridge().getWebView().getSettings();
                if (s != null) {
                    s.setForceDark(WebSettings.FORCE_DARK_OFF);
                }
            }
        } catch (Exception ignored) {}
    }

    // 窗口重新获得焦点时再锁一次竖屏
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public class DshBridge {
        @JavascriptInterface
        public void clearPairing() {
            // Interface calls arrive off the UI thread, but WebView methods must run on it.
            runOnUiThread(() -> {
                // 清除 WebView 存储 + 缓存 + 历史，再加载首页
                try { WebStorage.getInstance().deleteAllData(); } catch (Exception ignored) {}
                try {
                    WebView wv = getBridge() != null ? getBridge().getWebView() : null;
                    if (wv != null) {
                        wv.clearHistory();
                        wv.clearCache(true);
                        String server = getBridge().getServerUrl(); // e.g. https://localhost
                        if (server == null || server.isEmpty()) server = "https://localhost";
                        if (!server.endsWith("/")) server = server + "/";
                        wv.loadUrl(server + "index.html");
                    }
                } catch (Exception ignored) {}
            });
        }
    }
}
