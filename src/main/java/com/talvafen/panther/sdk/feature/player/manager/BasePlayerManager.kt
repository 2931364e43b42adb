/*
 * Turns ExoPlayer state callbacks into analytics events for whatever track a subclass reports as
 * playing. onPlayerStateChanged is the only callback with its own logic: on READY it sends a play
 * or pause event and starts or stops a repeating coroutine that sends a playing_1min event once a
 * minute, and ENDED or IDLE stop that coroutine. The trackingJob field holds the running ticker,
 * and each start cancels the previous job before launching a new one. Subclasses supply the
 * current track, duration and position through three abstract methods, and every other listener
 * callback only calls the Player.Listener default.
 */
package com.talvafen.panther.sdk.feature.player.manager

import android.content.Context
import com.talvafen.analytics.sdk.BALAnalytics
import com.talvafen.commons.api.pojo.response.playlistdetail.TrackListItem
import com.talvafen.commons.db.Album
import com.talvafen.commons.utils.BALDeviceUtils
import com.talvafen.panther.sdk.analytics.entities.buildAudioType
import com.talvafen.panther.sdk.feature.player.BALPlayerEvents
import com.google.android.exoplayer2.DeviceInfo
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters
import com.google.android.exoplayer2.video.VideoSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Callbacks only arrive once an instance is added as a listener to a Player; appContext is passed
 * into every event payload.
 */
abstract class BasePlayerManager(val appContext: Context) : Player.Listener {


    //analytics
    private var trackingJob: Job? = null

    /**
     * playlistMode picks the builder: podcast and playlist both send the progress-based event,
     * livestream sends the livestream event with currentPlayingPodcast, and any other value keeps
     * the loop running but sends nothing.
     */
    private fun startTrackPlayingEvent(playlistMode: String, currentPlayingPodcast: Album? = null) {
        // Hủy job replay cũ nếu có
        trackingJob?.cancel()

        // Each call builds a fresh scope on the IO dispatcher, and trackingJob is the only handle
        // kept, so cancelling it is the only way this loop ends.
        trackingJob = CoroutineScope(Dispatchers.IO).launch {
            Timber.e("playing event - wait 1 minutes")
            // The first event comes 60000 ms after the play callback, then again every 60000 ms
            // after each send, so a pause at 0:50 and a resume restart the count and no event is
            // sent for those 50 seconds.
            delay(60000L)
            // The loop has no exit condition of its own; cancellation is seen at delay and
            // withContext, which both check for it.
            while (true) {
                Timber.e("playing event - startTrackPlayingEvent")
                // Switch sang Main dispatcher để chạy launchPlaylistAndPodcastEvent
                withContext(Dispatchers.Main) {
                    when (playlistMode) {
                        "podcast" -> {
                            launchPlaylistAndPodcastEvent("bal.player.playing_1min")
                        }

                        "livestream" -> {
                            launchLivestreamEvent(
                                "bal.player.playing_1min",
                                currentPlayingPodcast
                            )
                        }

                        "playlist" -> {
                            launchPlaylistAndPodcastEvent("bal.player.playing_1min")
                        }

                        else -> {

                        }
                    }
                }
                delay(60000L) // tiếp tục mỗi 1 phút
            }
        }
    }

    /**
     * Only cancels. trackingJob keeps pointing at the cancelled Job, and startTrackPlayingEvent
     * cancels again before replacing it.
     */
    private fun stopTrackPlayingEvent() {
        trackingJob?.cancel()
    }

    /**
     * This is called on the caller's thread to read the mode, and also inside IO coroutines when
     * event payloads are built.
     */
    abstract fun currentPlayingTrack(): TrackListItem
    abstract fun currentPlayingDuration(): Long
    abstract fun currentPlayingPosition(): Long

    /**
     * Progress is position over duration, e.g. 30000 ms of 120000 ms gives 0.25. It is computed
     * before the launch, so it reflects the moment of the call. Nothing is sent when duration is
     * zero or negative, which also keeps progress from becoming NaN or infinite.
     */
    private fun launchPlaylistAndPodcastEvent(eventName: String) {
        if (currentPlayingDuration() > 0) {
            val progress =
                currentPlayingPosition().toFloat() / currentPlayingDuration().toFloat()
            // currentPlayingTrack() is called twice inside this coroutine, once for the payload
            // and once for the manifest URL that sets the audio type.
            GlobalScope.launch(Dispatchers.IO) {
                val playerType = BALPlayerManager.instance.getPlayerType()
                BALAnalytics.instance.track(
                    eventName,
                    BALPlayerEvents.buildPlayerEvent(
                        currentPlayingTrack(),
                        appContext,
                        playerType,
                        BALDeviceUtils.volumeLevel(BALPlayerManager.instance.pantherPlayerService?.androidAudioManager),
                        currentPlayingTrack().hls_manifest_url.buildAudioType(),
                        progress
                    )
                )
            }
        }
    }

    /**
     * Sends no progress and has no duration check, so it fires even when duration is unknown. The
     * audio type comes from the album's livechannel_url, and when album is null buildAudioType
     * gets a null receiver.
     */
    private fun launchLivestreamEvent(eventName: String, album: Album? = null) {
        GlobalScope.launch(Dispatchers.IO) {
            val playerType = BALPlayerManager.instance.getPlayerType()
            BALAnalytics.instance.track(
                eventName,
                BALPlayerEvents.buildLivestreamEvent(
                    currentPlayingTrack(),
                    appContext,
                    playerType,
                    BALDeviceUtils.volumeLevel(BALPlayerManager.instance.pantherPlayerService?.androidAudioManager),
                    album?.livechannel_url.buildAudioType()
                )
            )
        }
    }



    /**
     * From here on, every override except onPlayerStateChanged only forwards to the
     * Player.Listener default and adds no behaviour.
     */
    override fun onAudioAttributesChanged(audioAttributes: AudioAttributes) {
        super.onAudioAttributesChanged(audioAttributes)
    }

    override fun onAudioSessionIdChanged(audioSessionId: Int) {
        super.onAudioSessionIdChanged(audioSessionId)
    }

    override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {
        super.onAvailableCommandsChanged(availableCommands)
    }

    /**
     * Both onCues overloads only forward; cues play no part in the analytics.
     */
    override fun onCues(cues: MutableList<Cue>) {
        super.onCues(cues)
    }

    override fun onCues(cueGroup: CueGroup) {
        super.onCues(cueGroup)
    }

    override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) {
        super.onDeviceInfoChanged(deviceInfo)
    }

    override fun onDeviceVolumeChanged(volume: Int, muted: Boolean) {
        super.onDeviceVolumeChanged(volume, muted)
    }

    override fun onEvents(player: Player, events: Player.Events) {
        super.onEvents(player, events)
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {
        super.onIsLoadingChanged(isLoading)
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        super.onLoadingChanged(isLoading)
    }

    override fun onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs: Long) {
        super.onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs)
    }

    /**
     * A media item change does not touch trackingJob, so the running ticker keeps the mode it was
     * started with until onPlayerStateChanged starts a new one.
     */
    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        super.onMediaItemTransition(mediaItem, reason)
    }

    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
        super.onMediaMetadataChanged(mediaMetadata)
    }

    override fun onMetadata(metadata: Metadata) {
        super.onMetadata(metadata)
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        super.onPlayWhenReadyChanged(playWhenReady, reason)
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
        super.onPlaybackParametersChanged(playbackParameters)
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
    }

    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {
        super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason)
    }

    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)
    }

    override fun onPlayerErrorChanged(error: PlaybackException?) {
        super.onPlayerErrorChanged(error)
    }

    /**
     * Runs whenever playWhenReady or playbackState changes. A pause while READY sends
     * bal.player.pause and stops the ticker, and a resume sends bal.player.play and restarts it,
     * so the next playing_1min comes a full minute after resuming.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        super.onPlayerStateChanged(playWhenReady, playbackState)
        Timber.d("onPlayerStateChanged ${playWhenReady} $playbackState")
        // READY starts or stops the ticker; an ended, stopped or failed player (ENDED, IDLE) stops
        // it. BUFFERING leaves a running ticker untouched.
        if (playbackState == Player.STATE_READY) {
            if (playWhenReady) {
                // Only the mode is passed, so in the livestream branch currentPlayingPodcast is
                // always null from this call.
                startTrackPlayingEvent(currentPlayingTrack().mode)
            } else {
                stopTrackPlayingEvent()
            }

            // The play or pause event always goes through the progress-based builder, even for
            // livestream mode, and it is skipped when duration is not positive.
            launchPlaylistAndPodcastEvent(if (playWhenReady) "bal.player.play" else "bal.player.pause")
        } else if (playbackState == Player.STATE_ENDED || playbackState == Player.STATE_IDLE) {
            stopTrackPlayingEvent()
        }
    }

    override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) {
        super.onPlaylistMetadataChanged(mediaMetadata)
    }

    /**
     * Neither onPositionDiscontinuity overload resets the ticker, so seeking does not change when
     * the next playing_1min is sent.
     */
    override fun onPositionDiscontinuity(reason: Int) {
        super.onPositionDiscontinuity(reason)
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
        super.onPositionDiscontinuity(oldPosition, newPosition, reason)
    }

    override fun onRenderedFirstFrame() {
        super.onRenderedFirstFrame()
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
        super.onRepeatModeChanged(repeatMode)
    }

    override fun onSeekBackIncrementChanged(seekBackIncrementMs: Long) {
        super.onSeekBackIncrementChanged(seekBackIncrementMs)
    }

    override fun onSeekForwardIncrementChanged(seekForwardIncrementMs: Long) {
        super.onSeekForwardIncrementChanged(seekForwardIncrementMs)
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
        super.onShuffleModeEnabledChanged(shuffleModeEnabled)
    }

    override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) {
        super.onSkipSilenceEnabledChanged(skipSilenceEnabled)
    }

    override fun onSurfaceSizeChanged(width: Int, height: Int) {
        super.onSurfaceSizeChanged(width, height)
    }

    /**
     * Timeline changes are not tracked; the duration used for progress is read from the subclass
     * each time an event is built.
     */
    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        super.onTimelineChanged(timeline, reason)
    }

    override fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters) {
        super.onTrackSelectionParametersChanged(parameters)
    }

    override fun onTracksChanged(tracks: Tracks) {
        super.onTracksChanged(tracks)
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        super.onVideoSizeChanged(videoSize)
    }

    /**
     * Volume is not cached here; each event reads it fresh through BALDeviceUtils.volumeLevel from
     * the player service's audio manager.
     */
    override fun onVolumeChanged(volume: Float) {
        super.onVolumeChanged(volume)
    }


}
