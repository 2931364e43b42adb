package com.talvafen.panther.sdk.feature.ads

import com.talvafen.commons.api.BALApiClient

/** Config of the app's own ads (Revive and the AdMob fallback), loaded from the backend's "ownads". */
object OwnAdsManager {
    enum class AppStartAdsType { REVIVE, ADMOB, NONE }

    /** A Revive ad: its HTML and size. */
    class ReviveAd(val providerId: Int = 0, val html: String? = null, val width: Int = 0, val height: Int = 0)

    class Config(
        val appStartAdsType: AppStartAdsType? = null,
        val appStartReviveAdUrl: String? = null,
        val admobFallback: Boolean = false,
        val homeFallback: Boolean = false,
        /** Per provider ("revive", "appodeal"), the user types that see home native ads; none listed: all. */
        val nativeAdsUserTypes: Map<String, List<String>>? = null,
        val reviveAds: List<ReviveAd>? = null
    )

    private var config = Config()
    private var appStartAdsType = AppStartAdsType.NONE

    /** Blocking fetch of the config (call on IO); without an answer no own ads run. */
    fun loadConfig() {
        config = BALApiClient.get("ownads", Config::class.java) ?: Config()
        appStartAdsType = config.appStartAdsType ?: AppStartAdsType.NONE
    }

    fun getAppStartAdsType(): AppStartAdsType = appStartAdsType

    fun setAppStartAdsType(type: AppStartAdsType) {
        appStartAdsType = type
    }

    fun getReviveAdsForAppStart(callback: (adUrl: String?) -> Unit) = callback(config.appStartReviveAdUrl)

    fun isAdmobFallbackExist(): Boolean = config.admobFallback

    fun isAdmobAppStartAdsEligible(): Boolean = appStartAdsType == AppStartAdsType.ADMOB

    fun isHomeFallbackExist(): Boolean = config.homeFallback

    fun getHomeScreenNativeAdsUserTypes(provider: String): List<String>? = config.nativeAdsUserTypes?.get(provider)

    fun getReviveAdsByProviderId(providerId: Int, callback: (ad: ReviveAd?) -> Unit) =
        callback(config.reviveAds?.firstOrNull { it.providerId == providerId })
}
