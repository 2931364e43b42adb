/*
 * One tick of FragmentPlaylist's download poll: it reads the album's percentage from the download
 * manager, then either stores the album offline and ends the poll, or shows the percentage.
 */
package com.talvafen.panther.sdk.ui.fragment.fragmentPlaylist

import com.talvafen.panther.sdk.feature.offline.OfflineUtils
import com.talvafen.panther.sdk.managers.downloader.BALExoDownloadManager

internal suspend fun FragmentPlaylist.checkDownloadProgress() {
    val progress = BALExoDownloadManager.instance(requireContext()).getPlaylistProgress(albumId)
    // At 99% or more the playlist counts as downloaded and is stored for offline use
    if (progress >= 99) {
        val album = currentAlbum
        // Stored with type "playlist" and the full album object for offline loading.
        OfflineUtils.saveContentToDB(requireContext(), album.id, album.name_display, album.cover_image_url.toString(),album.subtitle.toString(),album.subtitle2, "playlist",album,null)
        // This cancels the very job running this call; the loop stops at its next delay.
        onPlaylistSaved()
    } else {
        // Below the threshold only the shown progress changes; nothing is saved.
        updateProgress(progress)
    }
}
