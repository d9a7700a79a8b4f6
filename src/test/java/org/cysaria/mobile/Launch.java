/*
 * Starts the app the way a launcher does, for Robolectric tests. It asks the package manager for
 * the launch intent of org.cysaria.mobile, loads the activity class that intent names, and runs
 * that activity through setup, so it is created, started and resumed. MainActivityTest reuses
 * launch(). The start test only prints the loaded URL, whether DshBridge is bound and whether
 * portrait is requested, so it fails only if launching or those lookups throw.
 */
package org.cysaria.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Launch {

    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> launch() throws Exception {
        // This is null when the manifest declares no launcher activity for this package, and the
        // getComponent() call below then throws a NullPointerException.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("org.cysaria.mobile");
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        // asSubclass throws if the named class is not an Activity. The cast to MainActivity is
        // unchecked, so a different Activity class would fail only where a caller uses get().
        return (ActivityController<MainActivity>) Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup();
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = launch().get();
        WebView webView = activity.getBridge().getWebView();
        System.out.println("Loaded: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("DshBridge bound: " + (shadowOf(webView).getJavascriptInterface("DshBridge") != null));
        System.out.println("Portrait: "
                + (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
    }
}
