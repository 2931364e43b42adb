/*
 * Decides whether Appodeal ads show and orders playback around them. showPreRoll marks
 * isPreRollShown, then showAdsOrSkip moves the decision off the main thread. It either runs
 * onContinue directly or runs the showAds lambda, which calls onCancel, shows the interstitial and
 * resumes playback when the ad closes. canShowAd gates every ad on the Appodeal key. Consent goes
 * through Appodeal's ConsentManager, and each status change is written through ConsentAppManager.
 */
package com.talvafen.panther.sdk.managers

import android.app.Activity
import android.content.Context
import com.appodeal.ads.Appodeal
import com.appodeal.ads.NativeAd
import com.appodeal.consent.ConsentManager
import com.appodeal.consent.ConsentStatus
import com.talvafen.panther.sdk.BALPlayer
import com.talvafen.panther.sdk.feature.ads.OwnAdsManager
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** Wraps Appodeal: init, consent, pre-roll interstitials, native ads and ad tracking. */
@OptIn(DelicateCoroutinesApi::class)
object BALAppodealManager {
    /** What an ad is shown for; AdsTracker stores it as name.lowercase(). */
    enum class AdsType { APPSTART, PREROLL }

    /** True while a pre-roll is being decided or shown; play requests are dropped meanwhile. */
    var isPreRollShown = false

    /** Ads run only when the app has an Appodeal key. */
    @get:JvmName("isAdEnabledValue")
    val isAdEnabled: Boolean
        get() = BALPlayer.isAppodealEnabled()

    /**
     * The property's getter is renamed isAdEnabledValue because its default JVM name would clash
     * with this function; Java callers use this function.
     */
    fun isAdEnabled(): Boolean = isAdEnabled

    /** The cached Appodeal native ad, when ads are on and one is loaded. */
    @get:JvmName("nativeAdValue")
    val nativeAd: NativeAd?
        get() = if (isAdEnabled) Appodeal.getNativeAds(1).firstOrNull() else null

    /**
     * Renamed for the same reason as isAdEnabled. getNativeAds(1) asks Appodeal for at most one
     * cached ad, so this is null when none is loaded.
     */
    fun getNativeAd(): NativeAd? = nativeAd

    val isConsentNotRequired: Boolean
        get() = ConsentManager.status == ConsentStatus.NotRequired

    val isConsentObtained: Boolean
        get() = ConsentManager.status == ConsentStatus.Obtained

    fun init(activity: Activity, onFinish: () -> Unit) {
        // Runs InitCoroutine's invoke on the main thread and passes onFinish through to it.
        GlobalScope.launch(Dispatchers.Main) { InitCoroutine(activity, onFinish)() }
    }

    /** Decides and tracks off the main thread, then shows the ad or calls onAdCompleted on Main. */
    fun showAdsOrSkip(
        activity: Activity,
        placementName: String,
        onAdCompleted: (() -> Unit)?,
        showAds: () -> Unit,
        adsType: AdsType
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            ShowAdsOrSkipCoroutine(placementName, activity, adsType, onAdCompleted, showAds)()
        }
    }

    /** Needs the Appodeal key; the app-start Revive ad needs its ad URL, a pre-roll a loaded interstitial. */
    fun canShowAd(placementName: String, activity: Activity, adsType: AdsType): Boolean {
        if (!isAdEnabled) return false
        return when (adsType) {
            AdsType.APPSTART -> {
                // Answers at once from the loaded own-ads config.
                var adUrl: String? = null
                OwnAdsManager.getReviveAdsForAppStart { adUrl = it }
                // If the callback has not run by this line, adUrl stays null and the answer is
                // false.
                adUrl != null
            }
            // The same placement name is later passed to Appodeal.show, so the check and the
            // display use one placement.
            AdsType.PREROLL -> Appodeal.canShow(Appodeal.INTERSTITIAL, placementName)
        }
    }

    fun trackAds(placementName: String, context: Context, isCanShowAd: Boolean, adsType: AdsType) {
        // Runs on the caller's thread; nothing is launched here.
        TrackAdsCoroutine(placementName, isCanShowAd, adsType, context)()
    }

    fun showPreRollBeforeLivestreamStart(activity: Activity, onContinue: () -> Unit, onCancel: () -> Unit) =
        showPreRoll(activity, "preroll_livestream", onContinue, onCancel)

    fun showPreRollBeforePodcastStart(activity: Activity, onContinue: () -> Unit, onCancel: () -> Unit) =
        showPreRoll(activity, "preroll_podcast", onContinue, onCancel)

    fun showPreRollBeforePlaylistStart(activity: Activity, onContinue: () -> Unit, onCancel: () -> Unit) =
        showPreRoll(activity, "preroll_playlist", onContinue, onCancel)

    /** Without an ad, onContinue plays at once; with one, playback holds (onCancel) until the ad closes. */
    private fun showPreRoll(activity: Activity, placementName: String, onContinue: () -> Unit, onCancel: () -> Unit) {
        // Set before the asynchronous decision starts, so a play request that arrives meanwhile
        // already sees it.
        isPreRollShown = true
        showAdsOrSkip(activity, placementName, onContinue, {
            onCancel()
            Appodeal.show(activity, Appodeal.INTERSTITIAL, placementName) {
                isPreRollShown = false
                onContinue()
            }
        }, AdsType.PREROLL)
    }

    /** Shows Appodeal's consent form when consent is required; the status is stored once it is dismissed. */
    fun loadAndShowConsent(activity: Activity, dismissed: () -> Unit, onError: () -> Unit) {
        ConsentManager.loadAndShowConsentFormIfRequired(activity) { error ->
            if (error != null) {
                // On error no status is written, and only onError runs.
                onError()
            } else {
                ConsentAppManager.storeConsentStatus(ConsentManager.status)
                dismissed()
            }
        }
    }

    fun revokeAccess(activity: Activity) {
        ConsentManager.revoke(activity)
        // Written after revoke so that the stored value matches the new status.
        ConsentAppManager.storeConsentStatus(ConsentManager.status)
    }
}
