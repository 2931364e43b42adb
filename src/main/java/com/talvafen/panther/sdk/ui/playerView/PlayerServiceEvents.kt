/*
 * Listener contract for player changes; the album id and list position identify which track a
 * change concerns.
 */
package com.talvafen.panther.sdk.ui.playerView

/** Player state for the UI and the player service. */
interface PlayerServiceEvents {
    fun onTrackProgress(progress: Int)
    fun onTrackDuration(duration: Long)
    fun onNewTrackPlayed(albumId: Int, position: Int)
    fun onPauseStatusChanged(albumId: Int, paused: Boolean)
    fun onCastPlayerStart()
    fun onCastPlayerStop()
}
