/*
 * Subclasses use the controller for later lifecycle steps such as pause or destroy. The @Before
 * method refills the fields below for every test.
 */
package com.renvarix.gozhixin;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

//以启动器方式启动CordovaApp，取得其webview和注册的Android对象
@RunWith(RobolectricTestRunner.class)
public abstract class StartedApp {

    protected ActivityController<CordovaApp> controller;
    protected CordovaApp app;
    protected WebView web;
    protected JSInterface bridge;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(CordovaApp.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        app = controller.get();
        web = app.findViewById(100);
        // The cast expects the "Android" object to be a JSInterface, whose methods the tests call
        // directly.
        bridge = (JSInterface) shadowOf(web).getJavascriptInterface("Android");
    }
}
