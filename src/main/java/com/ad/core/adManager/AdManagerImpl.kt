/*
 * Fetches an ad URL from the ad server for one zone and plays it through an ExoPlayer, reporting
 * events and errors to a single listener. prepare must come first, because play, pause and resume
 * do nothing while no player exists. The server lookup runs on IO. The player is built on the main
 * thread and then used there. reset releases the player, and skipAd resets and then reports
 * SKIPPED.
 */
package com.ad.core.adManager

import android.content.Context
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.obleno.adserver.AdServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Plays one audio ad that the ad server gives for [zoneId]. */
class AdManagerImpl(private val context: Context, private val zoneId: String) : AdManager {
    override var adManagerSettings: AdManagerSettings? = null
    private var listener: AdManagerListener? = null
    private var player: ExoPlayer? = null

    override fun setListener(listener: AdManagerListener) {
        this.listener = listener
    }

    // Asks for an ad; READY once its audio is buffered, an error when the server has none.
    override fun prepare() {
        CoroutineScope(Dispatchers.Main).launch {
            val adUrl = withContext(Dispatchers.IO) { AdServer.requestAd(zoneId) }
            if (adUrl == null) {
                listener?.onEventErrorReceived(this@AdManagerImpl, Exception("No ad for zone $zoneId"))
                return@launch
            }
            player = ExoPlayer.Builder(context).build().apply {
                addListener(object : Player.Listener {
                    override fun onPlaybackStateChanged(playbackState: Int) {
                        when (playbackState) {
                            // READY is sent only while playback has not been requested. For
                            // example, prepare buffers and READY fires once; play() then sets
                            // playWhenReady, so later READY states after rebuffering send nothing.
                            Player.STATE_READY -> if (!playWhenReady) send(AdManagerListener.Event.READY)
                            // COMPLETED fires when the media ends, and the player stays alive
                            // until reset.
                            Player.STATE_ENDED -> send(AdManagerListener.Event.COMPLETED)
                        }
                    }

                    override fun onPlayerError(error: PlaybackException) {
                        listener?.onEventErrorReceived(this@AdManagerImpl, error)
                    }
                })
                setMediaItem(MediaItem.fromUri(adUrl))
                // Inside apply this calls the player's prepare, not this class's, so there is no
                // recursion.
                prepare()
            }
        }
    }

    /**
     * All non-error events go through here, and with no listener set they are dropped.
     */
    private fun send(event: AdManagerListener.Event) {
        listener?.onEventReceived(this, event)
    }

    override fun play() {
        player?.play()
    }

    override fun pause() {
        player?.pause()
    }

    /**
     * Resuming is the same player call as play.
     */
    override fun resume() {
        player?.play()
    }

    override fun reset() {
        player?.release()
        // Clearing the field turns later play, pause and resume into no-ops until the next
        // prepare.
        player = null
    }

    override fun skipAd() {
        // The player is released before SKIPPED is sent, so a listener reacting to it finds no
        // player left.
        reset()
        send(AdManagerListener.Event.SKIPPED)
    }
}
