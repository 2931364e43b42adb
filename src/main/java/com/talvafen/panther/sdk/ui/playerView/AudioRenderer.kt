/*
 * Plays audio on several players and keeps track of the mode. The cache-backed main ExoPlayer
 * plays playlist tracks and podcast episodes, and a lazily built ExoPlayer plays samples.
 * LiveStreamPlayerManager plays the livestream and BALOblenoManager plays ads. podcastPlaying and
 * liveStreamChosen record the mode, and play() refuses while the livestream is chosen.
 * PlaybackListener turns the main player's events into PlaylistTrackListener calls and advances a
 * playlist to the wrapped next index when a track ends. The notification manager is built once and
 * re-pointed at the active player.
 */
package com.talvafen.panther.sdk.ui.playerView

import android.content.Context
import android.support.v4.media.session.MediaSessionCompat
import com.talvafen.commons.api.pojo.response.playlistdetail.TrackListItem
import com.talvafen.commons.db.Album
import com.talvafen.panther.sdk.R
import com.talvafen.panther.sdk.feature.ads.obleno.BALOblenoManager
import com.talvafen.panther.sdk.feature.player.cast.BALCastPlayerManager
import com.talvafen.panther.sdk.feature.player.livestream.LiveStreamPlayerManager
import com.talvafen.panther.sdk.feature.player.livestream.entities.LiveStreamTrackItem
import com.talvafen.panther.sdk.feature.player.manager.BasePlayerManager
import com.talvafen.panther.sdk.managers.downloader.BALExoDownloadManager
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource

/**
 * Owns the players: playlists, radio and podcasts on one ExoPlayer, the livestream through
 * LiveStreamPlayerManager, samples on their own ExoPlayer, ads through their managers.
 */
class AudioRenderer(
    private val context: Context,
    private val trackListener: PlaylistTrackListener,
    private val eventManager: PlayerEventManager,
) {
    interface PlaylistTrackListener {
        fun onPlayBackEnded(nextPlayingIndex: Int)
        fun onPlayPause(isPlaying: Boolean)
        fun onPlayerReady()
        fun onPlayerIdle(playbackState: Int)
        fun onCastPlayerStart()
        fun onCastPlayerStop()
    }

    /**
     * Null until setAudioList; until then play() returns without doing anything.
     */
    private var tracks: List<TrackListItem>? = null
    /**
     * Set only by play(); the next and previous indices derive from it.
     */
    private var currentIndex = 0
    /**
     * True after playPodcast and false after play(); while true, an ended item does not advance
     * the playlist.
     */
    private var podcastPlaying = false
    /**
     * Non-null from playLiveStream until clear(); while it is set, start() pauses the livestream
     * and clear() releases it.
     */
    private var currentLiveStream: Album? = null
    // Set while the live stream is the chosen playback; a playlist or podcast chosen later clears it.
    private var liveStreamChosen = false
    private var liveStreamTrack: LiveStreamTrackItem? = null
    /**
     * Built on the first playSample, then reused.
     */
    private var samplePlayer: ExoPlayer? = null
    /**
     * Read only when the notification manager is first built; a listener set afterwards does not
     * reach a manager that already exists.
     */
    private var notificationListener: PlayerNotificationManager.NotificationListener? = null
    private var notificationManager: PlayerNotificationManager? = null
    private val mediaSession by lazy { MediaSessionCompat(context, "BALPlayer") }
    private val mediaSessionConnector by lazy { MediaSessionConnector(mediaSession) }
    private val liveStreamPlayer get() = LiveStreamPlayerManager.getInstance(context)
    // Cached and offline-saved tracks play from BALExoDownloadManager's cache, others from the network.
    private val player: ExoPlayer = ExoPlayer.Builder(context).setMediaSourceFactory(DefaultMediaSourceFactory(
        CacheDataSource.Factory().setCache(BALExoDownloadManager.instance(context).cache).setUpstreamDataSourceFactory(DefaultHttpDataSource.Factory())
    )).build()

    init {
        player.addListener(PlaybackListener())
    }

    val audioList: List<TrackListItem>? get() = tracks
    val currentTimePlayed: Long get() = player.currentPosition
    val trackDuration: Long get() = player.duration
    // Both wrap around the ends of the list.
    val nextPlayingIndex: Int get() = (currentIndex + 1) % listSize()
    val previousPlayingIndex: Int get() = (currentIndex - 1 + listSize()) % listSize()

    /**
     * A null or empty list counts as 1, so the modulo never divides by zero; both indices are then
     * 0.
     */
    private fun listSize() = tracks?.size?.takeIf { it > 0 } ?: 1

    /**
     * Leaves currentIndex and the player alone; clearing liveStreamChosen lets play() run again.
     */
    fun setAudioList(list: List<TrackListItem>) {
        tracks = list
        liveStreamChosen = false
    }

    /** Plays the list's track at [position] from [progress] ms. */
    fun play(position: Int, progress: Long) {
        if (liveStreamChosen) return
        val track = tracks?.get(position) ?: return
        currentIndex = position
        podcastPlaying = false
        start(track, progress)
        createPlaylistNotification()
    }

    /**
     * Shared by play and playPodcast: an active livestream is paused first so that only one stream
     * sounds, then the single media item is replaced and playback starts at progress ms.
     */
    private fun start(track: TrackListItem, progress: Long) {
        if (currentLiveStream != null) liveStreamPlayer.pausePlayer()
        player.setMediaItem(mediaItem(track), progress)
        player.prepare()
        player.play()
    }

    /**
     * audio_url is used first; the HLS manifest URL is used only when audio_url is null.
     */
    private fun mediaItem(track: TrackListItem) = MediaItem.Builder()
        .setUri(track.audio_url ?: track.hls_manifest_url)
        .setMediaId(track.id.toString())
        .setMediaMetadata(MediaMetadata.Builder().setTitle(track.title).setArtist(track.albumName).build())
        .build()

    fun pause() = player.pause()

    fun resume() = player.play()

    fun seekTo(position: Int) = player.seekTo(position.toLong())

    /**
     * Starts the episode at podcastIndex from 0 ms; an index outside podcastItems throws.
     */
    fun playPodcast(album: Album) {
        podcastPlaying = true
        liveStreamChosen = false
        start(album.podcastItems[album.podcastIndex], 0)
        createPodcastNotificationPlayer()
    }

    fun startPodcastPlayer() = player.play()

    fun pausePodcastPlayer() = player.pause()

    fun createPodcastNotificationPlayer() = createPlaylistNotification()

    fun seekToPodcast(duration: Int) = player.seekTo(duration.toLong())

    /** Nothing to stop here: progress updates run in PlayerEventManager. */
    fun seekToDeclinePodcast() {}

    /**
     * The main player is paused and detached from the notification before the livestream manager
     * is released and rebuilt for the new album. A cast player is set up only when
     * BALCastPlayerManager reports one available, and before startPlayer.
     */
    fun playLiveStream(album: Album, track: LiveStreamTrackItem?) {
        player.pause()
        liveStreamChosen = true
        notificationManager?.setPlayer(null)
        liveStreamPlayer.release()
        currentLiveStream = album
        liveStreamTrack = track
        liveStreamPlayer.setupExoPlayer(album)
        if (BALCastPlayerManager.instance.isCastPlayerAvailable) liveStreamPlayer.setupCastPlayer(album, track)
        liveStreamPlayer.startPlayer()
        createLiveStreamNotificationPlayer()
    }

    fun startLiveStreamPlayer() {
        player.pause()
        liveStreamPlayer.startPlayer()
    }

    fun pauseLiveStreamPlayer() = liveStreamPlayer.pausePlayer()

    /**
     * Does nothing before playLiveStream sets currentLiveStream; otherwise the notification
     * content is rebuilt from the album and liveStreamTrack.
     */
    fun createLiveStreamNotificationPlayer() {
        val album = currentLiveStream ?: return
        val display = liveStreamPlayer.mapAlbumOrTrackToDisplayNotification(album, liveStreamTrack)
        liveStreamPlayer.setupNotificationManager(display, mediaSession.sessionToken, notificationListener)
        liveStreamPlayer.updateNotification(mediaSessionConnector, display)
    }

    fun updateLivestreamTrack(track: LiveStreamTrackItem) {
        liveStreamTrack = track
        createLiveStreamNotificationPlayer()
    }

    /** The media notification and session follow the playlist/podcast player. */
    fun createPlaylistNotification() {
        val manager = notificationManager ?: PlayerNotificationManager.Builder(context, NOTIFICATION_ID, CHANNEL_ID)
            .setChannelNameResourceId(R.string.bal_player_channel)
            .apply { notificationListener?.let { setNotificationListener(it) } }
            .build().also {
                it.setMediaSessionToken(mediaSession.sessionToken)
                notificationManager = it
            }
        manager.setPlayer(player)
        mediaSessionConnector.setPlayer(player)
    }

    /** A preview of [track]; the main player pauses. */
    fun playSample(track: TrackListItem) {
        player.pause()
        val sample = samplePlayer ?: ExoPlayer.Builder(context).build().also { samplePlayer = it }
        sample.setMediaItem(mediaItem(track))
        sample.prepare()
        sample.play()
    }

    fun stopSample() {
        samplePlayer?.stop()
    }

    /**
     * BALOblenoManager calls onDone whether or not an ad played, so playback resumes either way.
     */
    fun playObleno(albumId: Int, onDone: () -> Unit) {
        BALOblenoManager.instance.playAd(context, onDone)
    }

    /** The Instreamatic service is not served: there is never an ad, so playback goes on. */
    fun playInstreamatic(albumId: Int, onDone: () -> Unit) {
        onDone()
    }

    fun setNotificationListener(l: PlayerNotificationManager.NotificationListener) {
        notificationListener = l
    }

    /** Stops all playback; the players stay usable. */
    fun clear() {
        notificationManager?.setPlayer(null)
        player.stop()
        player.clearMediaItems()
        stopSample()
        if (currentLiveStream != null) liveStreamPlayer.release()
        currentLiveStream = null
    }

    /**
     * clear runs first, so the notification lets go of the player before it is released; the
     * renderer cannot play after this.
     */
    fun releasePlayer() {
        clear()
        player.release()
        samplePlayer?.release()
        mediaSession.release()
    }

    /** The playlist/podcast player's events, with the playback analytics of BasePlayerManager. */
    private inner class PlaybackListener : BasePlayerManager(context) {
        /**
         * Falls back to an empty TrackListItem so the base class always receives a track.
         */
        override fun currentPlayingTrack() = eventManager.getCurrentPlayingTrack() ?: TrackListItem()
        override fun currentPlayingDuration() = player.duration
        override fun currentPlayingPosition() = player.currentPosition

        override fun onPlaybackStateChanged(playbackState: Int) {
            // super runs first, so BasePlayerManager's analytics see each change before the owner
            // reacts.
            super.onPlaybackStateChanged(playbackState)
            when (playbackState) {
                Player.STATE_READY -> trackListener.onPlayerReady()
                // A podcast episode just ends; a playlist goes on with the next track.
                Player.STATE_ENDED -> if (!podcastPlaying && !liveStreamChosen) trackListener.onPlayBackEnded(nextPlayingIndex)
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)
            // ExoPlayer is idle after an error, so this normally reports STATE_IDLE.
            trackListener.onPlayerIdle(player.playbackState)
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            super.onIsPlayingChanged(isPlaying)
            trackListener.onPlayPause(isPlaying)
        }
    }

    companion object {
        private const val NOTIFICATION_ID = 3001
        private const val CHANNEL_ID = "bal_player"
    }
}
