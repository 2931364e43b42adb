/*
 * Analytics event payloads: AnalyticsGenericModel bundles optional playlist, track, ad and player
 * parts, and the extension helpers turn values into the audio-type and track-type labels.
 */
package com.talvafen.panther.sdk.analytics.entities

enum class AdsOrigin(val value: String) { OBLENO("obleno"), INSTREAMATIC("instreamatic") }

enum class AdsType(val value: String) { INROLL("inroll"), PREROLL("preroll") }

data class AnalyticsAdsModel(val origin: String, val subType: String)

data class AnalyticsPlaylistModel(val albumId: Int, val albumName: String, val playlistType: String)

/**
 * A plain mutable class, so it has no data-class equality or copy; its fields start at 0, null or
 * empty.
 */
class AnalyticsTrackModel {
    var id: Int = 0
    var label: String? = null
    var type: String = ""
    var loadFromRemote: Boolean = false
    var loadingSource: String = ""
}

/** The player's state at the event: player type ("local"/"cast"), volume, audio type, progress (0..1). */
data class AnalyticsPlayerModel(
    val type: String,
    val volume: Number,
    val audioType: String,
    val progress: Float? = null,
    val isCastPlayed: Boolean = false,
)

/**
 * Every part defaults to null, so an event carries only the parts it sets.
 */
data class AnalyticsGenericModel(
    val playlist: AnalyticsPlaylistModel? = null,
    val track: AnalyticsTrackModel? = null,
    val ads: AnalyticsAdsModel? = null,
    val player: AnalyticsPlayerModel? = null,
)

/** No URL (a plain audio file) is "m4a", an HLS manifest is "hls". */
fun String?.buildAudioType(): String = if (isNullOrEmpty()) "m4a" else "hls"

/** The jingle flag as a track-type label. */
fun Boolean.buildType(): String = if (this) "jingle" else "song"
