/*
 * Reads storage, battery, Bluetooth, network, carrier, locale, brightness, audio, microphone and
 * sensor state from platform services into the upload models. Every getter accepts a null context
 * and then returns null, and most also return null when the service is missing, so the model field
 * stays null. DynamicCollector uses the battery, wifi, audio, microphone and brightness getters.
 */
package com.obleno.obfuscated.datacollector

import android.bluetooth.BluetoothManager
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.StatFs
import android.provider.Settings
import android.telephony.TelephonyManager
import com.obleno.datacollector.internal.model.ProfileEndpointModel.BatteryModel
import com.obleno.datacollector.internal.model.ProfileEndpointModel.BluetoothModel
import com.obleno.datacollector.internal.model.ProfileEndpointModel.CarrierModel
import com.obleno.datacollector.internal.model.ProfileEndpointModel.LocaleModel
import com.obleno.datacollector.internal.model.ProfileEndpointModel.SensorModel
import com.obleno.datacollector.internal.model.ProfileEndpointModel.StorageModel
import com.obleno.datacollector.internal.model.ProfileEndpointModel.WifiModel

/** Reads the device's state for the uploads; each getter gives null without a context. */
internal object DeviceInfoCollector {
    fun getStorageInfoModel(context: Context?): StorageModel? {
        // StatFs on the files directory measures the volume that holds it, not all of the device's
        // storage.
        val stat = StatFs((context ?: return null).filesDir.path)
        return StorageModel(stat.availableBytes, stat.totalBytes)
    }

    fun getBatteryModel(context: Context?): BatteryModel? {
        val battery = context?.getSystemService(BatteryManager::class.java) ?: return null
        // Capacity is a percentage, for example 57 for 57%, and isCharging gives the current
        // charging state.
        return BatteryModel(battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY), battery.isCharging)
    }

    fun getBluetoothModel(context: Context?): BluetoothModel? {
        // A device without Bluetooth has no adapter, so the result is null rather than a disabled
        // model.
        val adapter = context?.getSystemService(BluetoothManager::class.java)?.adapter ?: return null
        return BluetoothModel(adapter.isEnabled)
    }

    fun getWifiModel(context: Context?): WifiModel? {
        val connectivity = context?.getSystemService(ConnectivityManager::class.java) ?: return null
        // activeNetwork can be null, which yields null capabilities.
        val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork)
        // Only the Wi-Fi transport counts: an active cellular network or no network at all gives
        // connected=false.
        return WifiModel(capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true)
    }

    fun getCarrierModel(context: Context?): CarrierModel? {
        val telephony = context?.getSystemService(TelephonyManager::class.java) ?: return null
        // Operator name and country come from the current network, so they can be empty when there
        // is none.
        return CarrierModel(telephony.networkOperatorName, telephony.networkCountryIso)
    }

    fun getLocaleModel(context: Context?): LocaleModel? {
        // The first locale in the configuration's list is the user's primary one.
        val locale = context?.resources?.configuration?.locales?.get(0) ?: return null
        return LocaleModel(locale.language, locale.country)
    }

    // 0..255, or -1 when the setting is unknown.
    fun getBrightness(context: Context?): Int? =
        context?.let { Settings.System.getInt(it.contentResolver, Settings.System.SCREEN_BRIGHTNESS, -1) }

    /**
     * The A2DP and wired-headset checks are deprecated platform calls, and the warning is
     * suppressed for this method only.
     */
    @Suppress("DEPRECATION")
    fun getAudioOutput(context: Context?): String? {
        val audio = context?.getSystemService(AudioManager::class.java) ?: return null
        // Order sets priority: with both Bluetooth and wired on the result is "bluetooth", and
        // with neither, speaker is assumed.
        return when {
            audio.isBluetoothA2dpOn -> "bluetooth"
            audio.isWiredHeadsetOn -> "wired"
            else -> "speaker"
        }
    }

    /**
     * True means the microphone is muted, not that it is in use.
     */
    fun getMicrophoneStatus(context: Context?): Boolean? =
        context?.getSystemService(AudioManager::class.java)?.isMicrophoneMute

    /**
     * TYPE_ALL lists every sensor, and each one becomes its name and type code.
     */
    fun getSensorModelList(context: Context?): List<SensorModel>? =
        context?.getSystemService(SensorManager::class.java)?.getSensorList(Sensor.TYPE_ALL)?.map { SensorModel(it.name, it.type) }
}
