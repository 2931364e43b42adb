package com.talvafen.panther.sdk.feature.favorites;

import android.view.View;

import com.talvafen.panther.sdk.BALPlayerActivity;

/** The click on the favorites empty view: back to the main screen's first tab, where content is found. */
public final class FavoritesSectionView$showEmptyView$1 {
    private FavoritesSectionView$showEmptyView$1() {}

    public static void onEmptyViewClicked(View view) {
        if (view.getContext() instanceof BALPlayerActivity) {
            ((BALPlayerActivity) view.getContext()).showFirstTab();
        }
    }
}
