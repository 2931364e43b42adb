package com.talvafen.panther.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.appodeal.ads.nativead.NativeAdView;
import com.appodeal.ads.nativead.NativeMediaView;
import com.talvafen.panther.sdk.R;

public final class HomeNativeAdViewBinding implements ViewBinding {
  @NonNull private final NativeAdView rootView;
  @Nullable public final Button ctaButton;
  @NonNull public final NativeMediaView imgAd;
  @NonNull public final TextView txtDescription;
  @NonNull public final TextView txtTitle;

  private HomeNativeAdViewBinding(@NonNull NativeAdView rootView, @Nullable Button ctaButton, @NonNull NativeMediaView imgAd,
      @NonNull TextView txtDescription, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.ctaButton = ctaButton;
    this.imgAd = imgAd;
    this.txtDescription = txtDescription;
    this.txtTitle = txtTitle;
  }

  @Override @NonNull public NativeAdView getRoot() { return rootView; }

  @NonNull public static HomeNativeAdViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.home_native_ad_view, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  @NonNull public static HomeNativeAdViewBinding bind(@NonNull View rootView) {
    return new HomeNativeAdViewBinding((NativeAdView) rootView, rootView.findViewById(R.id.ctaButton), rootView.findViewById(R.id.imgAd),
        rootView.findViewById(R.id.txtDescription), rootView.findViewById(R.id.txtTitle));
  }
}
