/*
 * Mutable fields with defaults, so absent values keep them: type "playlist", no tracks, and
 * preRollEnabled null when it is not given.
 */
package com.talvafen.commons.api.pojo.response.playlistdetail

/** The playlist-detail response (`albums/<id>`). */
class DetailResponse {
    var id: Int = 0
    var name_display: String? = null
    var preRollEnabled: Boolean? = null
    /** "playlist", "radio", "podcast" or "livestream". */
    var type: String = "playlist"
    var tracks: List<TrackListItem> = emptyList()
}
