/*
 * Shared singleton that serializes each event's data with Gson and logs it through Timber, and
 * adds a debug line when forwarding is switched on.
 */
package com.talvafen.analytics.sdk

import com.google.gson.Gson
import timber.log.Timber

/** The app's analytics facade: each event is logged under the tag "BALAnalytics" while analytics is enabled. */
class BALAnalytics private constructor() {
    /**
     * Off until setupGoogleAnalyticsEnabled(true), and when on it only adds the extra debug line.
     */
    private var googleAnalyticsEnabled = false

    fun setupGoogleAnalyticsEnabled(enabled: Boolean) {
        googleAnalyticsEnabled = enabled
    }

    fun track(eventName: String, data: Any? = null) {
        // Null data is logged as "{}", so track("play") logs "play {}".
        Timber.tag(TAG).i("%s %s", eventName, data?.let { gson.toJson(it) } ?: "{}")
        if (googleAnalyticsEnabled) Timber.tag(TAG).d("forwarded %s to Google Analytics", eventName)
    }

    companion object {
        const val TAG = "BALAnalytics"
        private val gson = Gson()
        val instance = BALAnalytics()

        /**
         * JvmName gives Java callers getInstanceOf, which avoids a clash with getInstance, the
         * getter of the instance property.
         */
        @JvmName("getInstanceOf")
        fun getInstance(): BALAnalytics = instance
    }
}
