// Stand-in for the Gensee live SDK's video view: a blank view where the live video would be drawn.
package com.gensee.view;

import android.content.Context;
import android.view.View;

public class GSVideoView extends View {

    public GSVideoView(Context context) {
        super(context);
    }
}
