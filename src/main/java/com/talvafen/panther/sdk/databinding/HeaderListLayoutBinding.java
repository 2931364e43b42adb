package com.talvafen.panther.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.talvafen.panther.sdk.R;

public final class HeaderListLayoutBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;
  @NonNull public final TextView emptyView;
  @NonNull public final RecyclerView recentlyList;
  @NonNull public final TextView txtTitleRecent;

  private HeaderListLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView emptyView,
      @NonNull RecyclerView recentlyList, @NonNull TextView txtTitleRecent) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.recentlyList = recentlyList;
    this.txtTitleRecent = txtTitleRecent;
  }

  @Override @NonNull public LinearLayout getRoot() { return rootView; }

  @NonNull public static HeaderListLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.header_list_layout, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  @NonNull public static HeaderListLayoutBinding bind(@NonNull View rootView) {
    return new HeaderListLayoutBinding((LinearLayout) rootView, rootView.findViewById(R.id.emptyView),
        rootView.findViewById(R.id.recentlyList), rootView.findViewById(R.id.txtTitleRecent));
  }
}
