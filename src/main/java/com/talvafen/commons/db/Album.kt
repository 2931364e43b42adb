/*
 * Mutable album model with a default for every field, so a partly filled instance is still valid.
 * type and preRollEnabled default to "playlist" and off. The podcast list starts empty, with index
 * 0.
 */
package com.talvafen.commons.db

import com.talvafen.commons.api.pojo.response.playlistdetail.TrackListItem

/** A playlist, radio, podcast or livestream (`albums/<id>`). */
class Album {
    var id: Int = 0
    var name: String = ""
    var name_display: String = ""
    var subtitle: String? = null
    var subtitle2: String? = null
    var og_image_url: String = ""
    var cover_image_url: String? = null
    var livechannel_url: String? = null
    /** "playlist", "radio", "podcast" or "livestream". */
    var type: String = "playlist"
    var preRollEnabled: Boolean = false
    var podcastItems: List<TrackListItem> = emptyList()
    var podcastIndex: Int = 0
}
