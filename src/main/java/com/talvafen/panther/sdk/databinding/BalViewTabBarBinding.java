/*
 * Inflates the tab bar layout straight into its parent and binds the parent itself as the root, so
 * getRoot returns the parent view.
 */
package com.talvafen.panther.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.talvafen.panther.sdk.R;

public final class BalViewTabBarBinding implements ViewBinding {
  @NonNull private final View rootView;
  @NonNull public final LinearLayout tabBarContainer;

  private BalViewTabBarBinding(@NonNull View rootView, @NonNull LinearLayout tabBarContainer) {
    this.rootView = rootView;
    this.tabBarContainer = tabBarContainer;
  }

  @Override @NonNull public View getRoot() { return rootView; }

  @NonNull public static BalViewTabBarBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // The two-argument inflate attaches the layout to parent, which is why bind receives parent
    // rather than the inflated view.
    inflater.inflate(R.layout.bal_view_tab_bar, parent);
    return bind(parent);
  }

  @NonNull public static BalViewTabBarBinding bind(@NonNull View rootView) {
    // Finds tabBarContainer among the parent's descendants.
    return new BalViewTabBarBinding(rootView, rootView.findViewById(R.id.tabBarContainer));
  }
}
