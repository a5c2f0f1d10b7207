/*
 * Opens videoplayer.html in its own Cordova WebView and gives that page the launching intent's
 * "param" string through a JSInterface registered as "Android".
 */
package com.renvarix.gozhixin;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.LOG;

public class VideoPlayer extends CordovaActivity {

	public static String TAG = "VideoPlayer";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init creates appView, which the interface registration below needs.
		super.init();

		//视频信息由播放页通过Android.loadVideoParam()读取
		Map<String, String> map = new HashMap<String, String>();
		map.put("param", getIntent().getStringExtra("param"));
		appView.addJavascriptInterface(new JSInterface(this, map), "Android");
		//关闭后通知主页面刷新课程
		setResult(100011);
		LOG.d(TAG, map.get("param"));
		loadUrl("file:///android_asset/www/videoplayer.html");
	}
}
