/*
 * View binding for the playlist screen: inflate creates the layout and optionally attaches it, and
 * bind returns typed references to offlineSwitch, title and viewPager.
 */
package com.talvafen.panther.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import com.talvafen.panther.sdk.R;

public final class FragmentPlaylistBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final SwitchCompat offlineSwitch;
    @NonNull
    public final TextView title;
    @NonNull
    public final ImageView viewPager;

    private FragmentPlaylistBinding(@NonNull LinearLayout rootView, @NonNull SwitchCompat offlineSwitch,
                                    @NonNull TextView title, @NonNull ImageView viewPager) {
        this.rootView = rootView;
        this.offlineSwitch = offlineSwitch;
        this.title = title;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Returns the layout's top-level view, typed as LinearLayout.
        return rootView;
    }

    @NonNull
    public static FragmentPlaylistBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout params here; attachToParent decides attachment.
        View root = inflater.inflate(R.layout.fragment_playlist, parent, false);
        if (attachToParent) {
            // Requires a non-null parent when attaching.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPlaylistBinding bind(@NonNull View rootView) {
        // The root cast requires the layout's top element to be a LinearLayout, and each view is
        // found by id among the root's descendants.
        return new FragmentPlaylistBinding((LinearLayout) rootView, rootView.findViewById(R.id.offlineSwitch),
                rootView.findViewById(R.id.title), rootView.findViewById(R.id.viewPager));
    }
}
