/*
 * Turns a playing track and the player's state into one AnalyticsGenericModel. Both public
 * builders create an AnalyticsPlayerModel and pass it to build. Build copies the track's album
 * fields into the playlist part and its id, title and jingle-derived type into the track part. It
 * also reuses the player model's audio type as the track's loading source.
 */
package com.talvafen.panther.sdk.feature.player

import android.content.Context
import com.talvafen.commons.api.pojo.response.playlistdetail.TrackListItem
import com.talvafen.panther.sdk.analytics.entities.AnalyticsGenericModel
import com.talvafen.panther.sdk.analytics.entities.AnalyticsPlayerModel
import com.talvafen.panther.sdk.analytics.entities.AnalyticsPlaylistModel
import com.talvafen.panther.sdk.analytics.entities.AnalyticsTrackModel
import com.talvafen.panther.sdk.analytics.entities.buildType

/** Builds the analytics payloads of player events. */
object BALPlayerEvents {
    fun buildPlayerEvent(track: TrackListItem, context: Context, type: String, volume: Number, audioType: String, progress: Float, isCastPlayed: Boolean = false) =
        build(track, AnalyticsPlayerModel(type, volume, audioType, progress, isCastPlayed))

    /** A livestream has no progress. */
    fun buildLivestreamEvent(track: TrackListItem, context: Context, type: String, volume: Number, audioType: String) =
        build(track, AnalyticsPlayerModel(type, volume, audioType))

    /**
     * The player model is attached whole and also read here, so the track's loadingSource always
     * equals player.audioType.
     */
    private fun build(track: TrackListItem, player: AnalyticsPlayerModel) = AnalyticsGenericModel(
        playlist = AnalyticsPlaylistModel(albumId = track.albumId, albumName = track.albumName, playlistType = track.mode),
        track = AnalyticsTrackModel().apply {
            id = track.id
            label = track.title
            type = track.jingle.buildType()
            loadingSource = player.audioType
        },
        player = player,
    )
}
