package com.talvafen.panther.sdk.feature.ads

import com.talvafen.commons.api.pojo.response.playlistdetail.TrackListItem

enum class BALAdStatus { LOADED }

/** EventBus: an ad of [type] reached [status] while [albumId] plays. */
data class SetAdEvent(val albumId: Int, val type: TrackListItem.TrackType, val status: BALAdStatus)
