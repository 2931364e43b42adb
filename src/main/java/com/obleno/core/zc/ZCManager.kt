/*
 * Fetches the remote config from the backend on an IO coroutine, wraps the data collector's part
 * in a ZCConfig and notifies the registered listeners on the main thread. It also issues a
 * per-install id kept in shared preferences. A failed fetch notifies no one.
 */
package com.obleno.core.zc

import android.content.Context
import com.ad.core.AdSDK
import com.obleno.core.zc.model.ZCConfig
import com.obleno.datacollector.DataCollectorManager
import com.obleno.datacollector.config.ConfigDataCollector
import com.talvafen.commons.api.BALApiClient
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The remote ("ZC") config: loaded from the backend's "obleno/zc" and handed to the listeners on the main thread. */
object ZCManager {
    /**
     * An insertion-ordered set: adding a listener twice keeps one entry, and listeners are
     * notified in registration order.
     */
    private val listeners = LinkedHashSet<ZCManagerListener>()

    /** Made once per install and kept in the SDK's preferences; null before the SDK has a context. */
    @Synchronized
    fun getInstallationId(): String? =
        AdSDK.applicationContext?.getSharedPreferences("obleno_zc", Context.MODE_PRIVATE)?.run {
            // The first call stores a new random UUID and every later call returns that value.
            // Synchronized keeps two concurrent first calls from storing different ids.
            getString("installationId", null) ?: UUID.randomUUID().toString().also { edit().putString("installationId", it).apply() }
        }

    fun addListener(listener: ZCManagerListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: ZCManagerListener) {
        listeners.remove(listener)
    }

    // The backend holds the data collector's module; without a reply no event is sent.
    fun loadConfig() {
        CoroutineScope(Dispatchers.Main).launch {
            // A null result from a network error, a non-200 status or null JSON ends the load
            // silently.
            val dataCollector = withContext(Dispatchers.IO) { BALApiClient.get("obleno/zc", ConfigDataCollector::class.java) } ?: return@launch
            val zcConfig = ZCConfig(mapOf(DataCollectorManager.moduleId to dataCollector))
            // Iterating a copy lets a listener add or remove listeners during the callback without
            // a ConcurrentModificationException.
            listeners.toList().forEach { it.onReceiveZCEvent(zcConfig, ZCEventType.CONFIG_LOADED) }
        }
    }
}
