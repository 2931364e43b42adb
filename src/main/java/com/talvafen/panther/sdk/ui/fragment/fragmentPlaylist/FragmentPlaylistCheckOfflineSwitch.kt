/*
 * Sets the offline switch to checked exactly when the playlist exists.
 */
package com.talvafen.panther.sdk.ui.fragment.fragmentPlaylist

internal fun FragmentPlaylist.checkOfflineSwitch(isPlaylistExist: Boolean) {
    binding.offlineSwitch.isChecked = isPlaylistExist
}
