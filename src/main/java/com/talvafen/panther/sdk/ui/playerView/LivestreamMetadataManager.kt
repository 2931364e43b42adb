/*
 * Stateless formatting of livestream song fields into the text shown for the song.
 */
package com.talvafen.panther.sdk.ui.playerView

import com.talvafen.panther.sdk.feature.player.livestream.entities.LiveStreamTrackItem

object LivestreamMetadataManager {
    /** The artist line shown for a livestream song; empty when the song has none. */
    fun getArtistName(track: LiveStreamTrackItem): String = track.artist ?: ""
}
