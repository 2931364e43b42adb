/*
 * Event payload that carries a single LiveStreamTrackResponse, the only data it holds.
 */
package com.talvafen.panther.sdk.feature.player.livestream

import com.talvafen.panther.sdk.feature.player.livestream.entities.LiveStreamTrackResponse

data class LiveStreamTrackEvent(val liveTrackResponse : LiveStreamTrackResponse)
