/*
 * Tests MainActivity under Robolectric. Before each test it is started through Launch.launch(),
 * and its WebView and ShadowWebView are kept in fields. ShadowWebView records the URLs loaded, the
 * JavaScript interfaces bound, the scripts evaluated with their callbacks, and cache and history
 * clears. The tests assert on those records and on shadow activities to check several behaviours:
 * link routing through the installed WebViewClient, back handling through the page, resetting
 * force dark on resume, portrait locking on focus, and the bridge's clearPairing.
 */
package org.cysaria.mobile;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * This matches the stub BridgeActivity's server URL plus "/index.html".
     */
    private static final String START_PAGE = "file:///android_asset/public/index.html";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;
    private ShadowWebView web;

    /**
     * This runs before every test, so each test gets a new activity that has already been through
     * setup.
     */
    @Before
    public void launch() throws Exception {
        controller = Launch.launch();
        activity = controller.get();
        webView = activity.getBridge().getWebView();
        web = shadowOf(webView);
    }

    @Test
    public void startLoadsTheStartPageWithTheBridgeInPortrait() {
        assertEquals(START_PAGE, web.getLastLoadedUrl());
        assertNotNull(web.getJavascriptInterface("DshBridge"));
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void linksOutsideTheAppOpenInTheBrowserAndTheAppsPagesInTheWebView() {
        ShadowActivity shadow = shadowOf(activity);
        // open returns true when the client stops the WebView loading the link itself. In these
        // cases the link goes instead to an activity started with a VIEW intent, which the shadow
        // records.
        assertTrue(open("https://www.mobile-cn.example/a"));
        assertEquals("https://www.mobile-cn.example/a", shadow.getNextStartedActivity().getDataString());
        assertTrue(open("https://mobile.example/"));
        assertEquals("android.intent.action.VIEW", shadow.getNextStartedActivity().getAction());
        assertTrue(open("https://example.org/"));
        assertEquals("https://example.org/", shadow.getNextStartedActivity().getDataString());
        // The start page begins with the asset prefix, so the WebView keeps it and no intent is
        // recorded.
        assertFalse(open(START_PAGE));
        assertNull(shadow.getNextStartedActivity());
        // From here on, startActivity throws when no activity resolves the intent. The next
        // assertion shows the client still reports the link as handled.
        shadowOf(activity.getApplication()).checkActivities(true); // nothing takes the link
        assertTrue(open("https://mobile.example/"));
    }

    @Test
    public void backLeavesChatOrMineToThePageAndElseMovesToTheBackground() {
        activity.onBackPressed();
        // The callback receives the script result JSON-encoded, so the page's answer "1" arrives
        // as "\"1\"".
        assertTrue(web.getLastEvaluatedJavascript().contains("window.__dshBack()"));
        // "1" means the page handled back itself and the task stays in front. "0" on the next line
        // moves the task to the background.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"1\"");
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"0\"");
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void backWithNoAnswerOrNoWebViewMovesToTheBackground() {
        activity.onBackPressed();
        web.getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        // get() without setup never runs onCreate, so this activity has no WebView. Back must
        // still move it to the background.
        MainActivity bare = Robolectric.buildActivity(MainActivity.class).get();
        bare.onBackPressed();
        assertTrue(shadowOf(bare).isTaskMovedToBack());
    }

    @Test
    public void resumeTurnsForceDarkOffAndKeepsOneBridge() {
        Object bridge = web.getJavascriptInterface("DshBridge");
        webView.getSettings().setForceDark(WebSettings.FORCE_DARK_ON);
        // After pausing and resuming, force dark must be off again. assertSame shows that resume
        // did not bind a second DshBridge object.
        controller.pause().resume();
        assertEquals(WebSettings.FORCE_DARK_OFF, webView.getSettings().getForceDark());
        assertSame(bridge, web.getJavascriptInterface("DshBridge"));
    }

    @Test
    public void regainingFocusLocksPortraitAgain() {
        activity.setRequestedOrientation(SCREEN_ORIENTATION_UNSPECIFIED);
        // Losing focus must leave the orientation alone. Only regaining focus restores portrait.
        activity.onWindowFocusChanged(false);
        assertEquals(SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        activity.onWindowFocusChanged(true);
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void clearPairingClearsTheWebViewAndReloadsTheStartPage() throws Exception {
        // The page moves away from the start URL first, so the final assertion can only pass if
        // clearPairing loads the start page again.
        webView.loadUrl(START_PAGE + "#mine");
        Thread script = new Thread(((MainActivity.DshBridge) web.getJavascriptInterface("DshBridge"))::clearPairing);
        script.start(); // page scripts call it off the UI thread
        script.join();
        // clearPairing is called from another thread and its WebView work runs later on the main
        // looper. Idling the looper runs that work before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.wasClearHistoryCalled());
        assertTrue(web.didClearCacheIncludeDiskFiles());
        assertEquals(START_PAGE, web.getLastLoadedUrl());
    }

    private boolean open(String url) {
        // The proxy answers every method call with the parsed Uri, so getUrl is the only method
        // that gives a usable value.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
        return web.getWebViewClient().shouldOverrideUrlLoading(webView, request);
    }
}
