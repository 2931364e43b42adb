package com.talvafen.panther.sdk.feature.player.livestream.entities

/** The song currently playing on a livestream. */
data class LiveStreamTrackItem(
    val title: String? = null,
    val artist: String? = null,
    val coverImageUrl: String? = null
)
