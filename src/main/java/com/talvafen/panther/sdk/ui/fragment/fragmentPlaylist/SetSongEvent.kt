package com.talvafen.panther.sdk.ui.fragment.fragmentPlaylist

import com.talvafen.commons.api.pojo.response.playlistdetail.TrackListItem

/** EventBus: [track] of [albumId] started; [nextTrack] follows it. */
data class SetSongEvent(val albumId: Int, val track: TrackListItem?, val nextTrack: TrackListItem?)
