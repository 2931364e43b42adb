package com.talvafen.panther.sdk.feature.player.livestream.entities

/** The livestream's "now playing" response. */
data class LiveStreamTrackResponse(val current: LiveStreamTrackItem? = null)
