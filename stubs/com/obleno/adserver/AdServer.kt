// Stand-in for the Obleno ad server (not served here): it answers "no ad" (null) for every zone
// unless a test's own call has loaded an ad's audio URL.
package com.obleno.adserver

object AdServer {
    @Volatile
    private var adUrl: String? = null

    fun loadAd(audioUrl: String?) {
        adUrl = audioUrl
    }

    fun requestAd(zoneId: String): String? = adUrl
}
