/*
 * Forwards each click to FavoritesSectionView.onEmptyViewClicked; both constructors build the same
 * stateless listener.
 */
package com.talvafen.panther.sdk.feature.favorites;

import android.view.View;

public final class EmptyViewClickListener implements View.OnClickListener{
    public EmptyViewClickListener() {}

    @Override
    public final void onClick(View view) {
        FavoritesSectionView.onEmptyViewClicked(view);
    }

    public EmptyViewClickListener(int i) {}
}
