// Stand-in for the Gensee live SDK's player (not served by any registry): joins and leaves a room
// by its four values; no live stream is received.
package com.gensee.player;

import android.content.Context;
import android.util.Log;

import com.gensee.view.GSVideoView;

public class Player {

    public interface OnPlayListener {
        void onJoin(boolean success);
    }

    private static final String TAG = "GenseePlayer";

    private GSVideoView videoView;
    private boolean joined;

    public void setGSVideoView(GSVideoView videoView) {
        this.videoView = videoView;
    }

    public void join(Context context, String domain, String number, String nickName, String joinPwd,
                     OnPlayListener listener) {
        joined = domain != null && !domain.isEmpty() && number != null && !number.isEmpty();
        Log.d(TAG, "join " + domain + "/" + number + " as " + nickName + ": " + joined);
        listener.onJoin(joined);
    }

    public void leave() {
        Log.d(TAG, "leave, joined " + joined);
        joined = false;
    }
}
