/*
 * A mutable model with a default, so it can be filled field by field from JSON; type stays null
 * when absent.
 */
package com.talvafen.commons.api.pojo.response.playlistdetail

/** An in-roll ad attached to a track; [type] is a TrackListItem.TrackType.type of an ad provider. */
class AdvertisementResponse {
    var type: String? = null
}
