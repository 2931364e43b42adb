/*
 * Shows a loaded album bitmap, recolouring the toolbar icons from it, then fades it in.
 */
package com.talvafen.panther.sdk.ui.fragment.fragmentPlaylist

import android.graphics.Bitmap
import com.talvafen.commons.extensions.fadeIn

internal fun FragmentPlaylist.setAlbumOnResourceReady(resource: Bitmap?) {
    // If the fragment is detached or the bitmap is null, nothing changes.
    if (isAdded) {
        resource?.let {
            setupToolbarIconsColor(it)
            binding.viewPager.setImageBitmap(it)
            binding.viewPager.fadeIn()
        }
    }
}
