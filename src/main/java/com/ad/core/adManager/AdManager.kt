/*
 * Declares an ad manager contract on AdBaseManager, adding nullable settings, its own listener
 * type and playback lifecycle calls.
 */
package com.ad.core.adManager

import com.ad.core.adBaseManager.AdBaseManager
import com.ad.core.adBaseManager.AdBaseManagerListener

interface AdManager : AdBaseManager {
    var adManagerSettings: AdManagerSettings?

    fun setListener(listener: AdManagerListener)
    /**
     * By default, a base-type listener is dropped without being stored.
     */
    override fun setListener(listener: AdBaseManagerListener) {
        // No implementation
    }

    fun prepare()

    fun play()

    fun pause()

    fun resume()

    fun reset()

    override fun skipAd()
}
