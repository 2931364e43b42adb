/*
 * Records one ad check as an AdsTracker row in the local database. It stores the placement, the ad
 * type and whether the ad could be shown. Unlike the other coroutine helpers, invoke is not a
 * suspend function, so the insert runs on the caller's thread.
 */
package com.talvafen.panther.sdk.managers

import android.content.Context
import com.talvafen.commons.db.AdsTracker
import com.talvafen.commons.db.PantherDb
import com.talvafen.panther.sdk.managers.BALAppodealManager.AdsType

internal class TrackAdsCoroutine(
    private val placementId: String,
    private val isCanShowAd: Boolean,
    private val adsType: AdsType,
    private val context: Context
) {
    operator fun invoke() {
        // The timestamp is the moment this entry is built, and the ad type is stored as the
        // lowercased enum name.
        val adsTracker = AdsTracker(
            clickTimeStamp = System.currentTimeMillis(),
            placementId = placementId,
            adsType = adsType.name.lowercase(),
            isCanShowAd = isCanShowAd
        )
        // Store this ad tracking entry in the database
        PantherDb.getDatabase(context)
            .getAdsTrackerDao().insert(adsTracker)

    }
}
