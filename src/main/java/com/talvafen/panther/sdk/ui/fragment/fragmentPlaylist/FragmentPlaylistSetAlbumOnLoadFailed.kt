/*
 * Shows a theme-dependent fallback image in the album view after a failed load, then fades it in.
 */
package com.talvafen.panther.sdk.ui.fragment.fragmentPlaylist

import com.talvafen.commons.extensions.fadeIn
import com.talvafen.commons.extensions.fallbackImageByTheme

internal fun FragmentPlaylist.setAlbumOnLoadFailed() {
    binding.viewPager.setImageResource(fallbackImageByTheme())
    binding.viewPager.fadeIn()
}
