/*
 * Builds the dynamic upload. It normalizes the base URL, then on an IO coroutine reads the
 * installation id, the time and the device state. It serializes them to JSON with Moshi and passes
 * a success flag, the headers and the body to DynamicUploadCallback.
 */
package com.obleno.obfuscated.datacollector

import com.ad.core.AdSDK
import com.obleno.core.zc.ZCManager
import com.obleno.datacollector.internal.model.DynamicEndpointModel
import com.squareup.moshi.Moshi
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Serializes the device's changing state off the main thread and hands it to DynamicUploadCallback. */
internal object DynamicCollector {
    /**
     * One adapter is built once and reused for every upload.
     */
    private val dynamicAdapter = Moshi.Builder().build().adapter(DynamicEndpointModel::class.java)

    fun upload(baseUrl: String, callback: (Boolean) -> Unit) {
        // DynamicUploadCallback appends "dynamic" directly, so the base must end with "/".
        val baseUrlRef = Ref.ObjectRef<String>()
        // For example, a base of "x/api" becomes "x/api/", and a base that already ends in "/" is
        // kept as it is.
        baseUrlRef.element = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
        // The callback is built before the coroutine starts and carries the normalized base URL
        // and the caller's result callback.
        val uploadCallback = DynamicUploadCallback(UploadContext(baseUrlRef, callback))
        CoroutineScope(Dispatchers.IO).launch {
            val context = AdSDK.applicationContext
            // Without a context the id is empty, and that same empty value goes into both the
            // header and the body.
            val installationId = ZCManager.getInstallationId().orEmpty()
            // One timestamp is shared by the header and the body, so the two always agree.
            val timestamp = System.currentTimeMillis()
            val headers = mapOf("InstallationID" to installationId, "Timestamp" to timestamp.toString(), "Content-Type" to "application/json")
            val body = try {
                dynamicAdapter.toJson(
                    DynamicEndpointModel(
                        installationId, timestamp, DeviceInfoCollector.getBatteryModel(context), DeviceInfoCollector.getWifiModel(context),
                        DeviceInfoCollector.getAudioOutput(context), DeviceInfoCollector.getMicrophoneStatus(context), DeviceInfoCollector.getBrightness(context)
                    )
                ).toByteArray()
            } catch (e: Exception) {
                // A serialization failure yields no body.
                null
            }
            // The first argument tells the callback whether serializing worked; on failure an
            // empty array is passed as the body.
            uploadCallback(body != null, headers, body ?: ByteArray(0))
        }
    }
}
