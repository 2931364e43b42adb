package com.talvafen.panther.sdk.feature.config

import com.talvafen.commons.api.BALApiClient

/** The backend's app config and the app version check against it. */
class ConfigRepository {
    enum class ConfigBusinessTypes { VERSION_OK, FLUSH, VERSION_NOK, NO_DATA }

    /** Blocking; null when the backend can't be reached. */
    fun getConfig(): ConfigResponse? = BALApiClient.get("config", ConfigResponse::class.java)

    fun checkVersion(config: ConfigResponse?, versionCode: Int): ConfigBusinessTypes = when {
        config == null -> ConfigBusinessTypes.NO_DATA
        versionCode < config.android.minVersionCode -> ConfigBusinessTypes.VERSION_NOK
        config.android.flush -> ConfigBusinessTypes.FLUSH
        else -> ConfigBusinessTypes.VERSION_OK
    }
}

data class ConfigResponse(val android: AndroidConfig = AndroidConfig(), val appStartEmbeddingAndroid: String? = null)

data class AndroidConfig(val minVersionCode: Int = 0, val flush: Boolean = false, val updateDialog: UpdateDialog? = null)

data class UpdateDialog(val title: String = "", val message: String = "", val storeUrl: String = "", val forceUpdate: Boolean? = null)
