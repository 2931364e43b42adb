// Stand-in for Appodeal's native ad (not served here): a test builds one and adds it to Appodeal.nativeAds.
package com.appodeal.ads

import android.content.Context

class NativeAd(val title: String, val description: String, val callToAction: String) {
    /**
     * Always true here, unlike Appodeal, which checks the placement.
     */
    fun canShow(context: Context, placement: String): Boolean = true
}
