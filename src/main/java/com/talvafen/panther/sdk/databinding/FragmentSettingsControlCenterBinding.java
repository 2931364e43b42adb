/*
 * View binding for the control center settings screen: inflate creates
 * fragment_settings_control_center and optionally attaches it to parent, and bind resolves the six
 * required views by id. bind walks the views in a fixed order inside a labeled block and stores
 * each id before its lookup, so when one is absent the block ends early and the exception names
 * exactly that view. The root is cast to LinearLayout, so the layout's top element must be one.
 */
package com.talvafen.panther.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import com.talvafen.panther.sdk.R;

public final class FragmentSettingsControlCenterBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;
  @NonNull public final SwitchCompat analyticsSwitch;
  @NonNull public final View dividerUserCentrics;
  @NonNull public final FrameLayout doNotSellContainer;
  @NonNull public final SwitchCompat doNotSellSwitch;
  @NonNull public final SwitchCompat notificationSwitch;
  @NonNull public final TextView userCentricsContainer;

  private FragmentSettingsControlCenterBinding(@NonNull LinearLayout rootView, @NonNull SwitchCompat analyticsSwitch,
      @NonNull View dividerUserCentrics, @NonNull FrameLayout doNotSellContainer, @NonNull SwitchCompat doNotSellSwitch,
      @NonNull SwitchCompat notificationSwitch, @NonNull TextView userCentricsContainer) {
    this.rootView = rootView;
    this.analyticsSwitch = analyticsSwitch;
    this.dividerUserCentrics = dividerUserCentrics;
    this.doNotSellContainer = doNotSellContainer;
    this.doNotSellSwitch = doNotSellSwitch;
    this.notificationSwitch = notificationSwitch;
    this.userCentricsContainer = userCentricsContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsControlCenterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag means parent only supplies layout params; attachment happens below when
    // attachToParent is set, and then parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_settings_control_center, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsControlCenterBinding bind(@NonNull View rootView) {
    int id;
    // Any break out of this block lands on the throw below.
    missingId: {
      id = R.id.analyticsSwitch;
      SwitchCompat analyticsSwitch = rootView.findViewById(id);
      if (analyticsSwitch == null) break missingId;
      id = R.id.dividerUserCentrics;
      // Typed as a plain View, so a view of any class with this id passes the lookup.
      View dividerUserCentrics = rootView.findViewById(id);
      if (dividerUserCentrics == null) break missingId;
      id = R.id.doNotSellContainer;
      FrameLayout doNotSellContainer = rootView.findViewById(id);
      if (doNotSellContainer == null) break missingId;
      id = R.id.doNotSellSwitch;
      SwitchCompat doNotSellSwitch = rootView.findViewById(id);
      if (doNotSellSwitch == null) break missingId;
      id = R.id.notificationSwitch;
      SwitchCompat notificationSwitch = rootView.findViewById(id);
      if (notificationSwitch == null) break missingId;
      id = R.id.userCentricsContainer;
      TextView userCentricsContainer = rootView.findViewById(id);
      if (userCentricsContainer == null) break missingId;
      // All six lookups succeeded, and the fields are final, so a binding always refers to the
      // views found here.
      return new FragmentSettingsControlCenterBinding((LinearLayout) rootView, analyticsSwitch, dividerUserCentrics,
          doNotSellContainer, doNotSellSwitch, notificationSwitch, userCentricsContainer);
    }
    // id still holds the value that failed, and getResourceName turns it into a readable
    // package:type/name string.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
