package com.talvafen.panther.sdk.feature.ads.instreamatic

/** Instreamatic voice ads. The Instreamatic service is not served here, so it stays disabled and serves no ad. */
class BALInstreamaticManager private constructor() {
    var isInstreamticEnabled: Boolean = false

    companion object {
        val instance = BALInstreamaticManager()
    }
}
