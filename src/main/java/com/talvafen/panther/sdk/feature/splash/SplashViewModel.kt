/*
 * Loads the splash screen's remote configuration. launchConfig fetches the config on IO, keeps its
 * Android part and app-start embedding, and posts the version-check result. launchOwnAdsConfig
 * loads the own-ads config and then calls back. Both run in viewModelScope, so clearing the
 * ViewModel cancels them.
 */
package com.talvafen.panther.sdk.feature.splash

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talvafen.commons.others.VMEvent
import com.talvafen.panther.sdk.BALPlayer
import com.talvafen.panther.sdk.feature.ads.OwnAdsManager
import com.talvafen.panther.sdk.feature.config.AndroidConfig
import com.talvafen.panther.sdk.feature.config.ConfigRepository
import com.talvafen.panther.sdk.feature.news.HTMLAdsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashViewModel : ViewModel() {
    private val repository = ConfigRepository()

    var androidConfig = AndroidConfig()
        private set

    /** Loads the config; the event holds its ConfigBusinessTypes. */
    fun launchConfig(): LiveData<VMEvent> {
        // Each call returns a new LiveData that receives one value, set on the main thread after
        // the fetch.
        val result = MutableLiveData<VMEvent>()
        viewModelScope.launch {
            val config = withContext(Dispatchers.IO) { repository.getConfig() }
            // On a null config the previous androidConfig and embedding stay, but checkVersion
            // still runs with null.
            config?.let {
                androidConfig = it.android
                HTMLAdsManager.appStartEmbedding = it.appStartEmbeddingAndroid
            }
            result.value = VMEvent(repository.checkVersion(config, BALPlayer.versionCode))
        }
        return result
    }

    fun launchOwnAdsConfig(onDone: () -> Unit) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { OwnAdsManager.loadConfig() }
            // Skipped if the scope is cancelled before loading finishes.
            onDone()
        }
    }
}
