package com.talvafen.panther.sdk.feature.ads

/** Whether a provider pre-roll may play before playback starts (the album and provider still decide). */
class BALPreRollManager private constructor() {
    var playPreRoll: Boolean = true

    companion object {
        val instance = BALPreRollManager()
    }
}
