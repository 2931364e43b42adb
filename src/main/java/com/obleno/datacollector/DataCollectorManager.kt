/*
 * Entry point of the data collector. initialize stores the app context, sets up the profile
 * collector with a default config (which is disabled), registers for remote-config events and
 * starts a load. When a loaded config enables this module, the listener starts a profile call and,
 * if a base URL is set, a dynamic upload. It also writes upload start and error lines to the log.
 */
package com.obleno.datacollector

import android.content.Context
import com.ad.core.AdSDK
import com.obleno.common.SDKError
import com.obleno.common.log.DefaultLogger
import com.obleno.core.zc.ZCEventType
import com.obleno.core.zc.ZCManager
import com.obleno.core.zc.ZCManagerListener
import com.obleno.core.zc.model.ZCConfig
import com.obleno.datacollector.config.ConfigDataCollector
import com.obleno.obfuscated.datacollector.DynamicCollector
import com.obleno.obfuscated.datacollector.NoOpBooleanCallback
import com.obleno.obfuscated.datacollector.ProfileCollector

/** Starts the profile and dynamic uploads once the remote config enables the data collector. */
object DataCollectorManager {
    /**
     * Key under which ZCManager files this module's config, so both sides use this constant.
     */
    const val moduleId = "datacollector"
    private const val TAG = "DataCollector"
    private val profileCollector = ProfileCollector()

    // Registered after the collector's own listener, so the config is applied before the calls.
    private val zcListener = object : ZCManagerListener {
        override fun onReceiveZCEvent(zcConfig: ZCConfig, eventType: ZCEventType) {
            // A missing entry or one of another type ends the handler, so a config without this
            // module changes nothing.
            val config = zcConfig.modules[moduleId] as? ConfigDataCollector ?: return
            // Disabled is the default, so nothing is uploaded unless the fetched config sets
            // enabled to true.
            if (!config.enabled) return
            profileCollector.makeCall()
            // Without a base URL there is no dynamic upload; its result goes to
            // NoOpBooleanCallback.
            config.baseURL?.let { DynamicCollector.upload(it, NoOpBooleanCallback) }
        }
    }

    /** Called at the app's start: everything stays off until the remote config arrives. */
    fun initialize(context: Context) {
        // Storing the application context keeps an Activity out of this static holder.
        AdSDK.applicationContext = context.applicationContext
        profileCollector.initialize(ConfigDataCollector())
        // Adding the listener first ensures it is registered before this load's event is
        // dispatched.
        ZCManager.addListener(zcListener)
        ZCManager.loadConfig()
    }

    fun analyticsLogStart(endpoint: String) {
        DefaultLogger.d(TAG, "$endpoint upload started")
    }

    fun analyticsLogError(code: SDKError.SDKErrorCode, endpoint: String) {
        DefaultLogger.e(TAG, "$endpoint upload failed: $code")
    }
}
