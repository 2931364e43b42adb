// Stand-in for Google Play services' advertising-id service (not served here): it answers the
// zeroed id that a device reports when the user has limited ad tracking.
package com.google.android.gms.ads.identifier

import android.content.Context

object AdvertisingIdClient {
    class Info(val id: String?, val isLimitAdTrackingEnabled: Boolean)

    /**
     * Works on the main thread, unlike Play services.
     */
    fun getAdvertisingIdInfo(context: Context) = Info("00000000-0000-0000-0000-000000000000", true)
}
