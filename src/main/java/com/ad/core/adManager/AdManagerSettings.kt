/*
 * Holds ad manager options (player, cache policies, asset quality, enqueueing, video view id),
 * assembled through a fluent Builder. The Builder's setters are private, so values change only
 * through chained calls that each return the same Builder, and build() hands the current values to
 * the private constructor.
 */
package com.ad.core.adManager

import com.ad.core.cache.AssetQuality
import com.ad.core.cache.CachePolicy
import com.obleno.common.AdPlayer

class AdManagerSettings private constructor(
    val adPlayerInstance: AdPlayer?,
    val cachePolicy: Set<CachePolicy>,
    val assetQuality: AssetQuality,
    val enqueueEnabled: Boolean,
    val videoViewId: Int?,
) {
    override fun toString(): String =
        "AdManagerSettings (adPlayerInstance = $adPlayerInstance, cachePolicy = $cachePolicy, " +
            "assetQuality = $assetQuality, enqueueEnabled = $enqueueEnabled, videoViewId = $videoViewId)"

    class Builder {
        /**
         * Player and view id stay null unless set; quality defaults to HIGH and enqueueing to
         * true.
         */
        var adPlayerInstance: AdPlayer? = null
            private set
        var videoViewId: Int? = null
            private set
        /**
         * A LinkedHashSet keeps insertion order and ignores duplicates, so adding the same policy
         * twice leaves one entry.
         */
        var cachePolicy: Set<CachePolicy> = LinkedHashSet()
            private set
        var assetQuality: AssetQuality = AssetQuality.HIGH
            private set
        var enqueueEnabled: Boolean = true
            private set

        fun adPlayerInstance(adsPlayerInstance: AdPlayer) = apply { this.adPlayerInstance = adsPlayerInstance }

        fun videoViewId(videoViewId: Int) = apply { this.videoViewId = videoViewId }

        // Only changes the set when it is mutable
        fun addCachePolicy(cachePolicy: CachePolicy) =
            apply { (this.cachePolicy as? MutableSet<CachePolicy>)?.add(cachePolicy) }

        /**
         * Removing a policy that is not in the set leaves it unchanged.
         */
        fun removeCachePolicy(cachePolicy: CachePolicy) =
            apply { (this.cachePolicy as? MutableSet<CachePolicy>)?.remove(cachePolicy) }

        fun assetQuality(assetQuality: AssetQuality) = apply { this.assetQuality = assetQuality }

        fun enqueueEnabled(enqueueEnabled: Boolean) = apply { this.enqueueEnabled = enqueueEnabled }

        /**
         * The Builder's own set is passed, not a copy, so later cache policy changes on this
         * Builder also appear in settings already built.
         */
        fun build() =
            AdManagerSettings(
                adPlayerInstance,
                cachePolicy,
                assetQuality,
                enqueueEnabled,
                videoViewId,
            )
    }
}
