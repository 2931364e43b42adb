package com.talvafen.commons.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One app-start or pre-roll ad decision. Every parameter has a default, so Room gets a no-arg constructor. */
@Entity
data class AdsTracker(
    @PrimaryKey(autoGenerate = true) var id: Long = 0,
    var clickTimeStamp: Long = 0,
    var placementId: String = "",
    var adsType: String = "",
    var isCanShowAd: Boolean = false
)
