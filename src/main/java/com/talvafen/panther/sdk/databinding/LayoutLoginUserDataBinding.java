package com.talvafen.panther.sdk.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.talvafen.commons.ui.widget.BALButton;
import com.talvafen.panther.sdk.R;

public final class LayoutLoginUserDataBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;
  @NonNull public final EditText city;
  @NonNull public final EditText country;
  @NonNull public final BALButton deleteAccountBtn;
  @NonNull public final EditText phoneNumber;
  @NonNull public final EditText street;
  @NonNull public final EditText zipcode;

  private LayoutLoginUserDataBinding(@NonNull LinearLayout rootView, @NonNull EditText city, @NonNull EditText country,
      @NonNull BALButton deleteAccountBtn, @NonNull EditText phoneNumber, @NonNull EditText street, @NonNull EditText zipcode) {
    this.rootView = rootView;
    this.city = city;
    this.country = country;
    this.deleteAccountBtn = deleteAccountBtn;
    this.phoneNumber = phoneNumber;
    this.street = street;
    this.zipcode = zipcode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLoginUserDataBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.city;
      EditText city = rootView.findViewById(id);
      if (city == null) break missingId;
      id = R.id.country;
      EditText country = rootView.findViewById(id);
      if (country == null) break missingId;
      id = R.id.deleteAccountBtn;
      BALButton deleteAccountBtn = rootView.findViewById(id);
      if (deleteAccountBtn == null) break missingId;
      id = R.id.phoneNumber;
      EditText phoneNumber = rootView.findViewById(id);
      if (phoneNumber == null) break missingId;
      id = R.id.street;
      EditText street = rootView.findViewById(id);
      if (street == null) break missingId;
      id = R.id.zipcode;
      EditText zipcode = rootView.findViewById(id);
      if (zipcode == null) break missingId;
      return new LayoutLoginUserDataBinding((LinearLayout) rootView, city, country, deleteAccountBtn, phoneNumber, street, zipcode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
