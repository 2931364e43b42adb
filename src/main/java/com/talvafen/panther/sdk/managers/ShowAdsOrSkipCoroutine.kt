package com.talvafen.panther.sdk.managers

import android.app.Activity
import com.talvafen.panther.sdk.managers.BALAppodealManager.AdsType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ShowAdsOrSkipCoroutine(
    private val placementName: String,
    private val activity: Activity,
    private val adsType: AdsType,
    private val onAdCompleted: (() -> Unit)?,
    private val showAds: () -> Unit
) {
    suspend operator fun invoke() {
        val isCanShowAd = BALAppodealManager.canShowAd(placementName, activity, adsType)
        // Tracking runs for both outcomes, before branching, and records whether the ad could be
        // shown.
        BALAppodealManager.trackAds(
            placementName,
            activity,
            isCanShowAd,
            adsType
        )
        // onAdCompleted is called here only when the ad is skipped. When the ad is shown,
        // completion is left to showAds.
        if (!isCanShowAd) {
            // The ad can't be shown: reset the pre-roll flag and report completion
            // on the main thread.
            withContext(Dispatchers.Main) {
                BALAppodealManager.isPreRollShown = false
                onAdCompleted?.invoke()
            }
        } else {
            // Show the ad on the main thread.
            withContext(Dispatchers.Main) {
                showAds()
            }
        }
    }
}
