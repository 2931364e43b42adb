/*
 * Wraps one ExoPlayer for livestream audio. Prepare sets the album's channel URL as the only media
 * item and buffers it. Play and pause only flip playWhenReady, so the prepared stream stays loaded
 * across pauses.
 */
package com.talvafen.panther.sdk.feature.player.livestream

import android.content.Context
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.audio.AudioAttributes
import com.talvafen.commons.db.Album

/** The local ExoPlayer that plays a livestream's channel URL. */
class LiveStreamExoPlayer(context: Context) {
    /**
     * The true flag lets ExoPlayer request audio focus itself and react when another app takes it.
     */
    private val exoPlayer: ExoPlayer = ExoPlayer.Builder(context)
        .setAudioAttributes(
            AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build(),
            true
        )
        .build()

    /**
     * Always returns the same player; it is built once with this object and never rebuilt.
     */
    fun getExoPlayer(): ExoPlayer = exoPlayer

    fun addListener(listener: Player.Listener) = exoPlayer.addListener(listener)

    /** Loads the album's stream; it plays once playExoPlayer is called. */
    fun prepare(album: Album) {
        exoPlayer.setMediaItem(MediaItem.fromUri(album.livechannel_url.orEmpty()))
        exoPlayer.prepare()
    }

    fun playExoPlayer() {
        exoPlayer.playWhenReady = true
    }

    fun pauseExoPlayer() {
        exoPlayer.playWhenReady = false
    }
}
