/*
 * Checks CordovaApp as StartedApp launches it. It covers the page and storage path chosen at
 * start, the analytics calls on resume and pause, the back key and web history, and the proxy
 * closing on destroy. It also covers the bridge's settings, HTTP and storage methods.
 */
package com.renvarix.gozhixin;

import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class CordovaAppTest extends StartedApp {

    @Test
    public void startLoadsIndexWithBridgeAndStoragePath() {
        assertEquals("file:///android_asset/www/index.html", shadowOf(web).getLastLoadedUrl());
        assertNotNull(bridge);
        String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Without a supersky folder, the path is the app's own files folder under Android/data.
        assertEquals(sd + "/Android/data/com.renvarix.gozhixin/files", VideoPlayHepler.getStoragePath());
    }

    @Test
    public void startUsesSuperskyFolderWhenItExists() {
        String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
        // mkdirs must create the folder before a second CordovaApp starts, and that start switches
        // the shared storage path to it.
        assertTrue(new File(sd, "supersky").mkdirs());
        Robolectric.buildActivity(CordovaApp.class).setup();
        assertEquals(sd + "/supersky", VideoPlayHepler.getStoragePath());
    }

    @Test
    public void resumeAndPauseReachMobclickAgent() {
        // setup already resumed the app, so this pause puts both the resume and pause calls in the
        // log.
        controller.pause();
        List<String> told = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            told.add(item.msg);
        }
        assertTrue(told.toString(), told.contains("onResume CordovaApp"));
        assertTrue(told.contains("onPageStart SplashScreen"));
        assertTrue(told.contains("onPause CordovaApp"));
        assertTrue(told.contains("onPageEnd SplashScreen"));
    }

    @Test
    public void backKeyGoesBackInWebHistory() {
        // Two history entries give the WebView a page to go back to.
        shadowOf(web).pushEntryToHistory("file:///android_asset/www/index.html");
        shadowOf(web).pushEntryToHistory("file:///android_asset/www/videoplayer.html");
        app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Exactly one goBack call shows the key went to the web history.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void destroyStopsTheProxy() throws Exception {
        int port = bridge.getProxyPort();
        assertTrue(port > 0);
        // A successful connect first proves the proxy was listening on this port.
        new Socket("127.0.0.1", port).close();
        // After full teardown, a ConnectException on the next connect shows the port was closed.
        controller.pause().stop().destroy();
        try {
            new Socket("127.0.0.1", port).close();
            fail("proxy still listening");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void openNetWorkSettingStartsSettings() {
        bridge.openNetWorkSetting();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void httpGetGivesBodyOnlyOn200() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"ok\":1}".getBytes(StandardCharsets.UTF_8);
            // Both paths send the same body, so httpGet must return null for the 404 because of
            // its status alone.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/course") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertEquals("{\"ok\":1}", bridge.httpGet(base + "/course"));
            assertEquals(null, bridge.httpGet(base + "/missing"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void readSDCardGivesAvailableAndTotalGB() {
        //块大小4096：总共4GB，可用1.5GB
        ShadowStatFs.registerStats(CommonUtil.getSDCardPath(), 1048576, 393216, 393216);
        // 1048576 × 4096 bytes is 4.0 GB of 1024³ bytes, and 393216 × 4096 is 1.5 GB. readSDCard
        // lists the available size before the total.
        assertEquals("1.5,4.0", bridge.readSDCard());
    }
}
