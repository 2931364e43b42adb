// Stand-in for Appodeal's NativeAdView (not served here): a frame that holds the views of a native ad.
// Java, so callers can use both the property and the setter forms.
package com.appodeal.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import androidx.annotation.Nullable;
import com.appodeal.ads.NativeAd;

public class NativeAdView extends FrameLayout {
    private View titleView;
    private View descriptionView;
    private NativeMediaView mediaView;
    @Nullable private View callToActionView;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getTitleView() { return titleView; }

    public void setTitleView(View view) { titleView = view; }

    public View getDescriptionView() { return descriptionView; }

    public void setDescriptionView(View view) { descriptionView = view; }

    public NativeMediaView getMediaView() { return mediaView; }

    public void setMediaView(NativeMediaView view) { mediaView = view; }

    @Nullable public View getCallToActionView() { return callToActionView; }

    public void setCallToActionView(@Nullable View view) { callToActionView = view; }

    /** The real SDK tracks the impression and wires clicks here; there is nothing to report to. */
    public void registerView(NativeAd nativeAd, String placement) {
    }
}
