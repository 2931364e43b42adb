/*
 * Callbacks an ad manager uses: a lifecycle event, or an error when no ad is found or playback
 * fails.
 */
package com.ad.core.adManager

import com.ad.core.adBaseManager.AdBaseManagerListener

interface AdManagerListener : AdBaseManagerListener {
    enum class Event { READY, COMPLETED, SKIPPED }

    fun onEventReceived(adManager: AdManager, event: Event)

    fun onEventErrorReceived(adManager: AdManager, error: Exception)
}
