/*
 * Shows a live room. onCreate adds a GSVideoView to the layout and hands it to the Player. It then
 * joins with the four values read from the "param" JSON extra. When the join fails, onJoin shows a
 * toast and finishes. The back button and the back key only call finish, so Player.leave runs from
 * onDestroy whichever way the activity ends, including recreation.
 */
package com.renvarix.gozhixin;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.gensee.player.Player;
import com.gensee.view.GSVideoView;

import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerZboActivity extends Activity implements Player.OnPlayListener {

	public static String TAG = "PlayerZboActivity";

	/**
	 * Each activity instance has its own Player, so a recreated activity builds a new one and
	 * joins again.
	 */
	private Player player = new Player();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_zbo_layout);
		findViewById(R.id.bnt_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leave();
			}
		});

		GSVideoView videoView = new GSVideoView(this);
		((ViewGroup) findViewById(R.id.fragement_update)).addView(videoView);
		player.setGSVideoView(videoView);

		//param: {"domain", "number", "nickName", "joinPwd"}
		JSONObject param;
		// A malformed extra falls back to an empty object, so each optString below yields an empty
		// string and the join is still attempted.
		try {
			param = new JSONObject(getIntent().getStringExtra("param"));
		} catch (JSONException e) {
			param = new JSONObject();
		}
		player.join(this, param.optString("domain"), param.optString("number"),
				param.optString("nickName"), param.optString("joinPwd"), this);
	}

	@Override
	public void onJoin(boolean success) {
		LOG.d(TAG, "onJoin " + success);
		if (!success) {
			Toast.makeText(this, "加入直播失败", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			leave();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	//返回、旋转或被系统销毁时都退出直播间
	@Override
	protected void onDestroy() {
		player.leave();
		super.onDestroy();
	}

	//退出直播间，由onDestroy离开
	private void leave() {
		finish();
	}
}
