// Stand-in for the Appodeal SDK (not served here): no interstitial is loaded and no native ad is
// cached unless a test puts one here; a shown interstitial is a plain dialog.
package com.appodeal.ads

import android.app.Activity
import android.app.AlertDialog

object Appodeal {
    const val INTERSTITIAL = 3

    /** The cached native ads: empty unless a test adds one. */
    val nativeAds = mutableListOf<NativeAd>()

    /** Whether an interstitial is loaded: false unless a test sets it. */
    var interstitialLoaded = false

    fun getNativeAds(count: Int): List<NativeAd> = nativeAds.take(count)

    fun canShow(adType: Int, placement: String): Boolean = adType == INTERSTITIAL && interstitialLoaded

    /** Shows the interstitial; onClosed when the user closes it. */
    fun show(activity: Activity, adType: Int, placement: String, onClosed: () -> Unit) {
        // Ignores adType, placement and interstitialLoaded and always shows, while Appodeal shows
        // only a loaded ad.
        AlertDialog.Builder(activity).setTitle("Advertisement").setCancelable(false)
            .setPositiveButton("Close") { _, _ -> onClosed() }.show()
    }
}
