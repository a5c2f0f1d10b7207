/*
 * Hosts the Cordova web app. On creation it initialises Cordova, picks a storage directory, starts
 * the video proxy, exposes a JSInterface to page scripts under the name "Android", and then loads
 * the launch URL. Resume and pause report the SplashScreen page to the analytics agent, destroy
 * stops the proxy, and a child activity result of 100011 makes the page call refreshCourse.
 */
package com.renvarix.gozhixin;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.LOG;

public class CordovaApp extends CordovaActivity {

	/**
	 * Static, so one helper is shared by every instance of this activity; start_server and
	 * stop_server both go through it.
	 */
	private static VideoPlayHepler vph = new VideoPlayHepler();

	public static String TAG = "CordovaApp";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        //cordova的初始化
		super.init();
        initPath();

		//添加js交互
		appView.addJavascriptInterface(new JSInterface(this, appView), "Android");
		//启动主程序
		loadUrl(launchUrl);
	}

    /**
     * 若SD卡下存在supersky目录则使用该目录，否则使用SD卡上应用的files目录，并启动代理
     */
    private void initPath() {
        // The default is <sdcard>/Android/data/<package>/files, which an existing
        // <sdcard>/supersky directory replaces.
        String pa = CommonUtil.getSDCardPath() + "/Android/data/" + getPackageName() + File.separator + "files";
        String sd = CommonUtil.getSDCardPath() + File.separator + "supersky";
        File f = new File(sd);
        if(f.exists()) {
            pa = sd;
        }

        // The path is set before start_server, so the proxy starts with the chosen directory.
        VideoPlayHepler.setStoragePath(pa);
        LOG.d(TAG,pa);
        vph.start_server();
    }
	@Override
	public void onResume() {
		super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("SplashScreen");
    }

	@Override
	public void onPause() {
		super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("SplashScreen");
    }
    

	@Override
	public void onDestroy() {
		vph.stop_server();
		LOG.d(TAG, "执行停止代理");
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(resultCode == 100011) {
			//刷新webview
			loadUrl("javascript:refreshCourse()");
			LOG.d(TAG, "执行javascript:refreshCourse()");
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//返回键
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// The web view steps back in its history, and the key event is still passed to super
			// afterwards.
			appView.backHistory();
			LOG.d(TAG, "执行后退");
		}
		return super.onKeyDown(keyCode, event);
	}
}
