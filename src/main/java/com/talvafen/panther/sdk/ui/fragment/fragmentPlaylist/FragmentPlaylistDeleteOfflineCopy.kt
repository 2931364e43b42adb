/*
 * Removes the album's offline copy; the switch handler calls it after cancelling the download
 * poll.
 */
package com.talvafen.panther.sdk.ui.fragment.fragmentPlaylist

import com.talvafen.panther.sdk.feature.offline.OfflineUtils

internal fun FragmentPlaylist.deleteOfflineCopy() {
    // Deletes the stored offline copy keyed by the current album's id.
    OfflineUtils.deleteContentDB(requireContext(), currentAlbum.id)
}
