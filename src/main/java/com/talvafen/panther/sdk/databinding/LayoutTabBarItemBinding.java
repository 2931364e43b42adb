package com.talvafen.panther.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.talvafen.panther.sdk.R;

public final class LayoutTabBarItemBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;
  @NonNull public final ImageView tabBarImage;
  @NonNull public final TextView tabBarText;

  private LayoutTabBarItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView tabBarImage, @NonNull TextView tabBarText) {
    this.rootView = rootView;
    this.tabBarImage = tabBarImage;
    this.tabBarText = tabBarText;
  }

  @Override @NonNull public LinearLayout getRoot() { return rootView; }

  @NonNull public static LayoutTabBarItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_tab_bar_item, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  @NonNull public static LayoutTabBarItemBinding bind(@NonNull View rootView) {
    return new LayoutTabBarItemBinding((LinearLayout) rootView, rootView.findViewById(R.id.tabBarImage), rootView.findViewById(R.id.tabBarText));
  }
}
