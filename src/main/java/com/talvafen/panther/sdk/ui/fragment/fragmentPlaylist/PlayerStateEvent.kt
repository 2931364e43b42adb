/*
 * Event posted when an album's player starts or stops; the two-argument constructor sets the type
 * to SONG.
 */
package com.talvafen.panther.sdk.ui.fragment.fragmentPlaylist

import com.talvafen.commons.api.pojo.response.playlistdetail.TrackListItem

/** EventBus: the player of [albumId] started or stopped playing [type] (a song or an ad). */
data class PlayerStateEvent(val albumId: Int, val playing: Boolean, val type: TrackListItem.TrackType) {
    constructor(albumId: Int, isPlaying: Boolean) : this(albumId, isPlaying, TrackListItem.TrackType.SONG)
}
