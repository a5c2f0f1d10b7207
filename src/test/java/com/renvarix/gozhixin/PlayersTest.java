/*
 * Checks the two player screens opened from the bridge. The video test follows the param string
 * from openVideoPlayer into the started VideoPlayer's own bridge. It then feeds the result back to
 * CordovaApp, which refreshes the course list only for 100011. The live tests go through openZbo,
 * which asserts the param arrives unchanged. They then check joining, leaving on back and on
 * recreate, and the failure toast.
 */
package com.renvarix.gozhixin;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gensee.view.GSVideoView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayersTest extends StartedApp {

    @Test
    public void videoPlayerPlaysParamAndRefreshesCourseListOnClose() {
        String param = "{\"url\":\"http://127.0.0.1/course/1.mp4\"}";
        bridge.openVideoPlayer(param);
        // The recorded intent is launched by hand below.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), intent.getComponent().getClassName());

        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
        WebView playerWeb = player.findViewById(100);
        assertEquals("file:///android_asset/www/videoplayer.html", shadowOf(playerWeb).getLastLoadedUrl());
        JSInterface playerBridge = (JSInterface) shadowOf(playerWeb).getJavascriptInterface("Android");
        // loadVideoParam must return exactly the string given to openVideoPlayer.
        assertEquals(param, playerBridge.loadVideoParam());

        playerBridge.closeVideoPlay();
        assertTrue(player.isFinishing());
        int result = shadowOf(player).getResultCode();
        assertEquals(100011, result);

        //其他结果码不刷新
        shadowOf(app).receiveResult(intent, Activity.RESULT_OK, null);
        assertNotEquals("javascript:refreshCourse()", shadowOf(web).getLastLoadedUrl());
        shadowOf(app).receiveResult(intent, result, null);
        assertEquals("javascript:refreshCourse()", shadowOf(web).getLastLoadedUrl());
    }

    private static final String ROOM = "{\"domain\":\"live.example\",\"number\":\"12345678\",\"nickName\":\"学员\",\"joinPwd\":\"1234\"}";

    private ActivityController<PlayerZboActivity> openZbo(String param) {
        bridge.openZboPlayer(param);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(param, intent.getStringExtra("param"));
        return Robolectric.buildActivity(PlayerZboActivity.class, intent).setup();
    }

    @Test
    public void zboPlayerJoinsAndLeavesOnBack() {
        PlayerZboActivity zbo = openZbo(ROOM).get();
        assertFalse(zbo.isFinishing());
        ViewGroup video = zbo.findViewById(R.id.fragement_update);
        // onCreate placed the GSVideoView as the container's first child.
        assertTrue(video.getChildAt(0) instanceof GSVideoView);

        zbo.findViewById(R.id.bnt_back).performClick();
        assertTrue(zbo.isFinishing());
    }

    @Test
    public void zboPlayerLeavesWhenRecreated() {
        openZbo(ROOM).recreate();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GenseePlayer");
        // recreate destroys the activity before building a new one. The newest log is therefore
        // the new join, and the one before it is the old instance's leave while still joined.
        assertEquals("leave, joined true", logs.get(logs.size() - 2).msg);
    }

    @Test
    public void zboPlayerWithoutNumberFailsWithToast() {
        // Without a number the join fails, so onJoin shows the toast and finishes during setup.
        PlayerZboActivity zbo = openZbo("{\"domain\":\"live.example\",\"nickName\":\"学员\"}").get();
        assertTrue(zbo.isFinishing());
        assertEquals("加入直播失败", ShadowToast.getTextOfLatestToast());
    }
}
