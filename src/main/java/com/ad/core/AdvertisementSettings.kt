/*
 * Fetches the advertising-id info on an IO coroutine and hands the id and the limit-ad-tracking
 * flag to the caller's callback.
 */
package com.ad.core

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AdvertisementSettings {
    /** Reads the advertising id and the limit-ad-tracking flag off the main thread and passes them on. */
    fun getAdvertisingSettings(callback: (String?, Boolean) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            // Without a context the id is unknown and tracking counts as limited.
            val info = AdSDK.applicationContext?.let { AdvertisingIdClient.getAdvertisingIdInfo(it) }
            // The callback runs on the IO thread, so a caller that touches the UI must switch
            // threads itself.
            callback(info?.id, info?.isLimitAdTrackingEnabled ?: true)
        }
    }
}
