package com.talvafen.panther.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.talvafen.panther.sdk.R;

public final class ReviveLayoutBinding implements ViewBinding {
  @NonNull private final View rootView;
  @NonNull public final HomeNativeAdViewBinding nativeAd;
  @NonNull public final LinearLayout sectionLayout;
  @NonNull public final TextView txtReviveTitle;
  @Nullable public final WebView webViewHtmlEmbeddingId;

  private ReviveLayoutBinding(@NonNull View rootView, @NonNull HomeNativeAdViewBinding nativeAd, @NonNull LinearLayout sectionLayout,
      @NonNull TextView txtReviveTitle, @Nullable WebView webViewHtmlEmbeddingId) {
    this.rootView = rootView;
    this.nativeAd = nativeAd;
    this.sectionLayout = sectionLayout;
    this.txtReviveTitle = txtReviveTitle;
    this.webViewHtmlEmbeddingId = webViewHtmlEmbeddingId;
  }

  @Override @NonNull public View getRoot() { return rootView; }

  @NonNull public static ReviveLayoutBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    inflater.inflate(R.layout.revive_layout, parent);
    return bind(parent);
  }

  @NonNull public static ReviveLayoutBinding bind(@NonNull View rootView) {
    return new ReviveLayoutBinding(rootView, HomeNativeAdViewBinding.bind(rootView.findViewById(R.id.nativeAd)),
        rootView.findViewById(R.id.sectionLayout), rootView.findViewById(R.id.txtReviveTitle),
        rootView.findViewById(R.id.webViewHtmlEmbeddingId));
  }
}
