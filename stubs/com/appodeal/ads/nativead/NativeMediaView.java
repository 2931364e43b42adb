// Stand-in for Appodeal's NativeMediaView (not served here): an empty frame where the ad's media would show.
package com.appodeal.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeMediaView extends FrameLayout {
    public NativeMediaView(Context context) {
        super(context);
    }

    public NativeMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
