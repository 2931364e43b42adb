/*
 * Mutable model of a track, with a default for every absent field. It carries the audio sources,
 * the radio timing and the in-roll ads. Each ad's type string matches one TrackType value.
 */
package com.talvafen.commons.api.pojo.response.playlistdetail

/** A track of a playlist, radio or podcast as the backend serves it (a synthetic one stands for a livestream). */
class TrackListItem {
    var id: Int = 0
    var title: String? = null
    var jingle: Boolean = false
    var albumId: Int = 0
    var albumName: String = ""
    /** "playlist", "podcast" or "livestream". */
    var mode: String = "playlist"
    /** The audio file played when there is no HLS manifest. */
    var audio_url: String? = null
    var hls_manifest_url: String? = null
    var trackAssignmentId: Int? = null
    /** Radio: ms since the track's scheduled start (negative while still to come). */
    var start_time_display: Long? = null
    var isCurrentSong: Boolean = false
    /** In-roll ads to play when this track is left. */
    var advertisements: ArrayList<AdvertisementResponse>? = null

    /**
     * type holds the lowercase string used in ad type fields; OBLENO, for example, has type
     * "obleno".
     */
    enum class TrackType(val type: String) {
        SONG("song"), OBLENO("obleno"), INSTREAMATIC("instreamatic")
    }
}
