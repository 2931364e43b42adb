package com.talvafen.panther.sdk.feature.ads.obleno

import android.content.Context
import com.ad.core.adManager.AdManager
import com.ad.core.adManager.AdManagerImpl
import com.ad.core.adManager.AdManagerListener
import com.ad.core.adManager.AdManagerSettings
import timber.log.Timber

/** Obleno pre/in-roll ads: on only when a zone id is configured (the app's OBLENO_ZONE_ID is empty). */
class BALOblenoManager private constructor() {
    var zoneId: String = ""

    val isOblenoEnabled: Boolean
        get() = zoneId.isNotEmpty()

    /** Plays one ad through an AdManager; onDone runs when it ends, is skipped or fails. */
    fun playAd(context: Context, onDone: () -> Unit) {
        val adManager: AdManager = AdManagerImpl(context, zoneId)
        adManager.adManagerSettings = AdManagerSettings.Builder().build()
        adManager.setListener(object : AdManagerListener {
            override fun onEventReceived(adManager: AdManager, event: AdManagerListener.Event) {
                if (event == AdManagerListener.Event.READY) {
                    adManager.play()
                } else {
                    adManager.reset()
                    onDone()
                }
            }

            override fun onEventErrorReceived(adManager: AdManager, error: Exception) {
                Timber.w(error, "Obleno ad failed")
                adManager.reset()
                onDone()
            }
        })
        adManager.prepare()
    }

    companion object {
        val instance = BALOblenoManager()
    }
}
