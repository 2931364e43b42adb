/*
 * View binding for the login edit-info screen: inflate builds the layout, and bind looks up each
 * required view by id and wraps the nested user-data layout in its own binding. The labeled block
 * checks the views one by one and records the current id, so the thrown exception names the first
 * missing view.
 */
package com.talvafen.panther.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import com.talvafen.commons.ui.widget.BALButton;
import com.talvafen.panther.sdk.R;

public final class FragmentLoginEditInfoBinding implements ViewBinding {
  @NonNull private final FrameLayout rootView;
  @NonNull public final BALButton confirmBtn;
  @NonNull public final LinearLayout container;
  @NonNull public final NestedScrollView scrollContainer;
  @NonNull public final LayoutLoginUserDataBinding userDataLayout;

  private FragmentLoginEditInfoBinding(@NonNull FrameLayout rootView, @NonNull BALButton confirmBtn, @NonNull LinearLayout container,
      @NonNull NestedScrollView scrollContainer, @NonNull LayoutLoginUserDataBinding userDataLayout) {
    this.rootView = rootView;
    this.confirmBtn = confirmBtn;
    this.container = container;
    this.scrollContainer = scrollContainer;
    this.userDataLayout = userDataLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginEditInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so parent only supplies layout params and attachToParent decides
    // attachment.
    View root = inflater.inflate(R.layout.fragment_login_edit_info, parent, false);
    if (attachToParent) {
      // parent is used without a null check, so attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginEditInfoBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this block by break means a lookup failed, and id then holds the missing view's id.
    missingId: {
      id = R.id.confirmBtn;
      BALButton confirmBtn = rootView.findViewById(id);
      if (confirmBtn == null) break missingId;
      id = R.id.container;
      LinearLayout container = rootView.findViewById(id);
      if (container == null) break missingId;
      id = R.id.scrollContainer;
      NestedScrollView scrollContainer = rootView.findViewById(id);
      if (scrollContainer == null) break missingId;
      id = R.id.userDataLayout;
      View userDataLayout = rootView.findViewById(id);
      if (userDataLayout == null) break missingId;
      // The included layout's root gets its own binding, exposed as userDataLayout.
      LayoutLoginUserDataBinding binding_userDataLayout = LayoutLoginUserDataBinding.bind(userDataLayout);
      // The cast requires the layout's top element to be a FrameLayout.
      return new FragmentLoginEditInfoBinding((FrameLayout) rootView, confirmBtn, container, scrollContainer, binding_userDataLayout);
    }
    // getResourceName gives the package-qualified entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
