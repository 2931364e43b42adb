package com.talvafen.panther.sdk.feature.ads.admob

import android.app.Activity
import timber.log.Timber

object AdMobManager {
    /** Google Mobile Ads is not served here, so no app-open ad loads and the start goes on at once. */
    fun loadAppOpenAd(activity: Activity, onDone: () -> Unit) {
        Timber.d("No AdMob app-open ad")
        onDone()
    }
}
