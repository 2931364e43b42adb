/*
 * Keeps the profile endpoint settings current and starts a device profile upload from them.
 * initialize applies a ConfigDataCollector and subscribes zcListener, so each later ZC event
 * overwrites baseURL and zcConfigProfile, and cleanup unsubscribes and resets both.
 * makeProfileCall stops early when the URL is missing or the endpoint is disabled. Otherwise it
 * passes a slash-terminated base URL into an advertising-settings request through
 * ProfileAdvertisingCallback. constructHeadersAndBodyTask gathers identifiers, consent strings and
 * device details off the main thread, and returns headers and a JSON or protobuf body to a
 * callback of the shape ProfileSendCallback implements.
 */
package com.obleno.obfuscated.datacollector

import android.os.Build
import androidx.annotation.VisibleForTesting
import com.ad.core.AdSDK
import com.ad.core.AdvertisementSettings
import com.obleno.common.SDKError
import com.obleno.common.Utils
import com.obleno.common.log.DefaultLogger
import com.obleno.core.OblenoCoreManager
import com.obleno.core.zc.ZCEventType
import com.obleno.core.zc.ZCManager
import com.obleno.core.zc.ZCManagerListener
import com.obleno.core.zc.model.ZCConfig
import com.obleno.datacollector.DataCollectorManager
import com.obleno.datacollector.config.ConfigDataCollector
import com.obleno.datacollector.config.ConfigProfile
import com.obleno.datacollector.config.DataFormatEnum
import com.obleno.datacollector.internal.model.HeaderFieldsModel
import com.obleno.datacollector.internal.model.PrivacyRegulationsModel
import com.obleno.datacollector.internal.model.ProfileEndpointModel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ProfileCollector {

    companion object {
        /**
         * Built once and shared by every call; it is used only when the JSON format is requested.
         */
        private val profileAdapter: JsonAdapter<ProfileEndpointModel> = Moshi.Builder().build().adapter(ProfileEndpointModel::class.java)

        /**
         * Returns at once after launching on Main. blockCallback later runs on Main with true and
         * the built headers and body, or with false, an empty map and an empty array if the IO
         * block throws an Exception.
         */
        @VisibleForTesting
        internal fun constructHeadersAndBodyTask(listenerId: String?, limitAdTracking: Boolean, dataFormat: DataFormatEnum, blockCallback: (Boolean, Map<String, String>, ByteArray) -> Unit) {

            CoroutineScope(Dispatchers.Main).launch {

                try {

                    // Device queries and serialization run on the IO dispatcher; the pair becomes
                    // the block's result.
                    val result: Pair<Map<String, String>, ByteArray> = withContext(Dispatchers.IO) {

                        // COMMON

                        val clientVersion: String = Utils.getBuildVersionName("com.obleno.sdk.BuildConfig") ?: Utils.getBuildVersionName("com.ad.core.BuildConfig") ?: "UNKNOWN"

                        // Read once so the Timestamp header and the body's timestamp field carry
                        // the same value.
                        val timestamp: Long = System.currentTimeMillis()

                        val gdprString: String = OblenoCoreManager.getGdprConsent().rawValue
                        val ccpaString: String = OblenoCoreManager.getCcpaConfig().stringValue()
                        // Null when no application context is set; otherwise versionName and
                        // versionCode are joined by a colon, such as 1.4:27, and a null code is
                        // rendered as the text null.
                        val userAgent = AdSDK.applicationContext?.let { "${Utils.getPackageVersionName(it)}:${Utils.getPackageVersionCode(it)?.toString()}" }

                        // A null listenerId or installation id becomes an empty value and a
                        // missing player id becomes UNKNOWN, so every header holds a string.
                        val requestHeaders = mapOf("ListenerID" to listenerId.orEmpty(), "LimitAdTracking" to limitAdTracking.toString(), "PlayerID" to (OblenoCoreManager.getPlayerId() ?: "UNKNOWN"), "InstallationID" to ZCManager.getInstallationId().orEmpty(), "SchemaVersion" to 2.toString(), "ClientVersion" to clientVersion, "Timestamp" to timestamp.toString(), "GDPRConsentValue" to gdprString, "CCPAConsentValue" to ccpaString, "Content-Type" to "application/json")

                        // BODY

                        val privacy = PrivacyRegulationsModel(gdpr = gdprString, ccpa = ccpaString)
                        // Mirrors the header map inside the body: playerId here is the listenerId,
                        // while iswPlayerId holds the core player id.
                        val header = HeaderFieldsModel(playerId = listenerId.orEmpty(), limitAdTracking = limitAdTracking, iswPlayerId = OblenoCoreManager.getPlayerId() ?: "UNKNOWN", installationId = ZCManager.getInstallationId().orEmpty(), schemaVersion = 2, clientVersion = clientVersion, timestamp = timestamp, privacyRegulations = privacy)
                        val packageName = AdSDK.applicationContext?.packageName
                        val carrierVersion = null
                        val storage = DeviceInfoCollector.getStorageInfoModel(AdSDK.applicationContext)
                        val battery = DeviceInfoCollector.getBatteryModel(AdSDK.applicationContext)
                        val bluetooth = DeviceInfoCollector.getBluetoothModel(AdSDK.applicationContext)
                        val wifi = DeviceInfoCollector.getWifiModel(AdSDK.applicationContext)
                        val carrier = DeviceInfoCollector.getCarrierModel(AdSDK.applicationContext)
                        val locale = DeviceInfoCollector.getLocaleModel(AdSDK.applicationContext)
                        val brightness = DeviceInfoCollector.getBrightness(AdSDK.applicationContext)
                        val device = Build.DEVICE
                        val audio = DeviceInfoCollector.getAudioOutput(AdSDK.applicationContext)
                        val microphone = DeviceInfoCollector.getMicrophoneStatus(AdSDK.applicationContext)
                        val model = Build.MODEL
                        val manufacturer = Build.MANUFACTURER
                        val board = Build.BOARD
                        val brand = Build.BRAND
                        val product = Build.PRODUCT
                        val osVersion = Build.VERSION.RELEASE
                        val sensors = DeviceInfoCollector.getSensorModelList(AdSDK.applicationContext)
                        val jsonRawData = null
                        val profileEndpointModel = ProfileEndpointModel(header, packageName, userAgent, carrierVersion, storage, battery, bluetooth, wifi, carrier, locale, brightness, device, audio, microphone, model, manufacturer, board, brand, product, osVersion, sensors, jsonRawData)

                        val body: ByteArray = when (dataFormat) {
                            DataFormatEnum.JSON -> {
                                profileAdapter.toJson(profileEndpointModel).toByteArray()
                            }
                            DataFormatEnum.PROTOBUF -> {
                                // A null protoStructure gives an empty body that is still reported
                                // as success.
                                profileEndpointModel.protoStructure?.toByteArray() ?: "".toByteArray()
                            }
                        }

                        requestHeaders to body

                    }

                    blockCallback(true, result.first, result.second)

                } catch (exception: Exception) {
                    blockCallback(false, emptyMap(), ByteArray(0))
                }
            }
        }
    }

    /**
     * Null until a config is applied and again after cleanup; makeProfileCall treats null as a
     * malformed URL.
     */
    @VisibleForTesting
    internal var baseURL: String? = null

    @VisibleForTesting
    internal var zcConfigProfile: ConfigProfile = ConfigProfile()

    /**
     * Reapplies config on every ZC event whatever its eventType. When the data collector module is
     * absent or of another type, a default ConfigDataCollector replaces the current settings.
     */
    val zcListener = object : ZCManagerListener {
        override fun onReceiveZCEvent(zcConfig: ZCConfig, eventType: ZCEventType) {
            applyConfig(zcConfig.modules[DataCollectorManager.moduleId] as? ConfigDataCollector ?: ConfigDataCollector())
        }
    }

    /**
     * Reports false when baseURL is null, after logging MALFORMED_URL, or when the profile
     * endpoint is disabled, which logs nothing. Otherwise it logs the start and returns without
     * calling completionBlock, leaving that to the callback chain.
     */
    @VisibleForTesting
    internal fun makeProfileCall(completionBlock: (Boolean) -> Unit) {
        val baseUrl = baseURL
        if (baseUrl != null) {
            if (zcConfigProfile.enabled) {
                DataCollectorManager.analyticsLogStart("profile")

                // Held in a mutable reference that ProfileSendCallback later reads through
                // callback.baseUrlRef to build the profile URL.
                val baseUrlRef = Ref.ObjectRef<String>()
                baseUrlRef.element = baseUrl
                // Adds a slash so that appending profile forms a new path segment, for example
                // api/v1 becomes api/v1/profile. An empty URL is left unchanged.
                if (baseUrl.isNotEmpty() && baseUrl.last() != '/') {
                    baseUrlRef.element += "/"
                }

                AdvertisementSettings.getAdvertisingSettings(ProfileAdvertisingCallback(baseUrlRef, this, completionBlock))
                return
            }
        } else {
            DataCollectorManager.analyticsLogError(SDKError.SDKErrorCode.MALFORMED_URL, "profile")
        }
        completionBlock(false)
    }

    fun applyConfig(dataCollector: ConfigDataCollector) {
        DefaultLogger.d("Collector", "profile enabled:${dataCollector.enabled}")
        baseURL = dataCollector.baseURL
        zcConfigProfile = dataCollector.endpoints.profile
    }

    /**
     * Config is applied before subscribing, so the settings exist before any ZC event can
     * overwrite them.
     */
    fun initialize(configDataCollector: ConfigDataCollector) {
        applyConfig(configDataCollector)
        ZCManager.addListener(zcListener)
    }

    /**
     * Unsubscribes, then returns to the unconfigured state, so a later makeProfileCall logs
     * MALFORMED_URL and completes with false.
     */
    fun cleanup() {
        ZCManager.removeListener(zcListener)
        baseURL = null
        zcConfigProfile = ConfigProfile()
    }

    /**
     * Fire-and-forget entry point: the outcome goes to NoOpBooleanCallback and is dropped.
     */
    fun makeCall() {
        makeProfileCall(NoOpBooleanCallback)
    }

}
