/*
 * Starts CordovaApp as the launcher would and prints the loaded page, the "Android" bridge, the
 * storage path and the proxy port, asserting nothing.
 */
package com.renvarix.gozhixin;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

//启动应用：mvn test -Dtest=AppLauncher
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        CordovaApp app = Robolectric.buildActivity(CordovaApp.class, intent).setup().get();
        // The WebView is fetched by id 100, as in the other tests.
        WebView web = app.findViewById(100);
        System.out.println("page loaded: " + shadowOf(web).getLastLoadedUrl());
        JSInterface bridge = (JSInterface) shadowOf(web).getJavascriptInterface("Android");
        System.out.println("bridge Android: " + bridge);
        System.out.println("storage path: " + VideoPlayHepler.getStoragePath());
        System.out.println("proxy port: " + bridge.getProxyPort());
    }
}
