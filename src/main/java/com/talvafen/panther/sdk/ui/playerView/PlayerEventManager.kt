/*
 * Drives all playback for one player session on top of AudioRenderer: playlists and radio
 * positions, live streams, podcasts, pause, resume, seeking and audio samples. Every start path
 * may first play a pre-roll ad, either an Appodeal ad when a player activity is present or an
 * Obleno or Instreamatic ad. A playlist track change may also play an in-roll ad stored for the
 * track being left. State such as paused, currentTrackType, currentPlayingTrack and albumId is
 * shared by all paths and reported three ways: to PlayerServiceEvents listeners, as EventBus
 * events and as analytics events. AudioRenderer calls back through PlaylistTrackListener to
 * advance tracks, mirror play and pause, and start the progress loop, so setPlayList must run
 * before the index-based play methods.
 */
package com.talvafen.panther.sdk.ui.playerView

import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import com.talvafen.analytics.sdk.BALAnalytics
import com.talvafen.commons.api.pojo.response.playlistdetail.AdvertisementResponse
import com.talvafen.commons.api.pojo.response.playlistdetail.DetailResponse
import com.talvafen.commons.api.pojo.response.playlistdetail.TrackListItem
import com.talvafen.commons.db.Album
import com.talvafen.commons.types.HighlightItemTypes
import com.talvafen.commons.utils.BALDeviceUtils
import com.talvafen.commons.utils.TrackTimeCalculator
import com.talvafen.panther.sdk.BALPlayer
import com.talvafen.panther.sdk.BALPlayerApplication
import com.talvafen.panther.sdk.analytics.entities.AdsOrigin
import com.talvafen.panther.sdk.analytics.entities.AdsType
import com.talvafen.panther.sdk.analytics.entities.AnalyticsAdsModel
import com.talvafen.panther.sdk.analytics.entities.AnalyticsGenericModel
import com.talvafen.panther.sdk.analytics.entities.AnalyticsPlaylistModel
import com.talvafen.panther.sdk.analytics.entities.AnalyticsTrackModel
import com.talvafen.panther.sdk.analytics.entities.buildAudioType
import com.talvafen.panther.sdk.analytics.entities.buildType
import com.talvafen.panther.sdk.feature.ads.BALAdStatus
import com.talvafen.panther.sdk.feature.ads.BALPreRollManager
import com.talvafen.panther.sdk.feature.ads.SetAdEvent
import com.talvafen.panther.sdk.feature.ads.obleno.BALOblenoManager
import com.talvafen.panther.sdk.feature.ads.instreamatic.BALInstreamaticManager
import com.talvafen.panther.sdk.feature.player.BALPlayerEvents
import com.talvafen.panther.sdk.feature.player.cast.BALCastPlayerManager
import com.talvafen.panther.sdk.feature.player.livestream.entities.LiveStreamTrackItem
import com.talvafen.panther.sdk.feature.player.manager.BALPlayerManager
import com.talvafen.panther.sdk.managers.BALAppodealManager
import com.talvafen.panther.sdk.managers.downloader.BALExoDownloadManager
import com.talvafen.panther.sdk.ui.fragment.fragmentPlaylist.PlayerStateEvent
import com.talvafen.panther.sdk.ui.fragment.fragmentPlaylist.SetSongEvent
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import timber.log.Timber
import kotlin.math.abs

class PlayerEventManager(private val context: Context): AudioRenderer.PlaylistTrackListener {
    /**
     * Built in init with this manager passed for both listener parameters, so every renderer
     * callback below comes back to this class.
     */
    private val audioRenderer: AudioRenderer
    /**
     * Kept in step with the player, and every change is pushed to the listeners through
     * onPauseStatusChanged.
     */
    private var paused = false
    /**
     * Set to SONG before content starts and to OBLENO or INSTREAMATIC while an ad plays. It is
     * sent in every PlayerStateEvent so the UI can tell ads from content.
     */
    private var currentTrackType: TrackListItem.TrackType = TrackListItem.TrackType.SONG
    private val handler: Handler
    /**
     * setListener replaces this list by reference and getListener returns it as is, so outside
     * changes to it alter who receives callbacks.
     */
    private var listener: ArrayList<PlayerServiceEvents> = ArrayList()
    private var androidAudioManager: AudioManager? = null
    /**
     * Keyed by trackAssignmentId as a string. An entry means an in-roll ad is due when playback
     * leaves that track, and it is removed the first time it is used.
     */
    private var advertisementMap = HashMap<String, ArrayList<AdvertisementResponse>>()
    private var currentPlayingTrack: TrackListItem? = null
    /**
     * -1 until setPlayList, playLiveStream, playPodcast or setAlbumId provides a real id.
     */
    private var albumId: Int = -1
    private var albumName: String = ""
    /**
     * Taken from the playlist response or album and checked by playPreRollIfNeeded. It is false
     * when setPlayList gets no response.
     */
    private var preRollEnabled: Boolean = false
    /*
     * This runnable runs periodically to update the total track progress
     * */
    private val progressRunnable: Runnable = object : Runnable {
        // Reposts itself every 200 ms, so once posted it keeps reporting progress until
        // handler.removeCallbacks removes it in seekToDecline, onPlayerReady, clear or onDestroy.
        override fun run() {
            for (ls: PlayerServiceEvents in listener) {
                ls.onTrackProgress(audioRenderer.currentTimePlayed.toInt())
            }
            handler.postDelayed(this, 200)
        }
    }

    init {
        audioRenderer = AudioRenderer(context.applicationContext, this, this)
        // The no-argument Handler binds to the looper of the thread that builds this manager, so
        // that thread must have a Looper and progressRunnable runs on it.
        handler = Handler()
    }

    private fun getNextTrack(): TrackListItem? {
        // The renderer computes the index. The result is null when no list has been set.
        return audioRenderer.audioList?.get(audioRenderer.nextPlayingIndex)
    }

    /**
     * The skip event is sent before the change, for the current track with its progress.
     */
    fun changeNextTrack(sendSkipEvent: Boolean = true) {
        // Sent before changeSong so the event records the outgoing track and its progress, not the
        // incoming one.
        if (sendSkipEvent) {
            launchSkipEvent(track = currentPlayingTrack, event = "bal.player.skip_forward", denied = false)
        }
        changeSong(audioRenderer.nextPlayingIndex)
    }

    private fun getPreviousTrack(): TrackListItem? {
        return audioRenderer.audioList?.get(audioRenderer.previousPlayingIndex)
    }

    fun changePreviousTrack(sendSkipEvent: Boolean = true) {
        if (sendSkipEvent) {
            launchSkipEvent(track = currentPlayingTrack, event = "bal.player.skip_backward", denied = false)
        }
        // Passing downloadNextTracks = false skips the in-roll ad check, so going back never plays
        // an ad. Caching of neighbouring tracks still runs inside playTrackOnMainThread.
        changeSong(audioRenderer.previousPlayingIndex, downloadNextTracks = false)
    }

    fun isPreRollEnabled() = preRollEnabled
    fun setPreRollEnabled(preRollEnabled: Boolean) { this.preRollEnabled = preRollEnabled }

    /*
     * Sets the play list to be used by the media player services
     *
     * @param playList list of all the songs which media player service will play
     * */
    fun setPlayList(playList: List<TrackListItem>, response: DetailResponse?) {
        audioRenderer.setAudioList(playList)
        // Without a response the id and name come from the first track, so an empty list with a
        // null response throws IndexOutOfBoundsException here.
        albumId = response?.id ?: playList[0].albumId
        albumName = response?.name_display ?: playList[0].albumName
        preRollEnabled = response?.preRollEnabled ?: false
    }

    private fun downloadNextTracks() {
        // Nothing is cached while casting, because the cast receiver plays the stream itself.
        if (!BALCastPlayerManager.instance.isCastPlayerAvailable) {
            if (BALPlayer.downloadMoreNextTracksEnabled) {
                // With the flag set, up to 10 upcoming tracks are cached. Otherwise only the next
                // one is. The previous track is cached in both cases, and each call to
                // cacheTrackIfNeeded also sends a fetch_track analytics event.
                val numberOfTracks = 10
                val nextTracks = getNextTracks(numberOfTracks)
                nextTracks?.forEach {
                    it?.let { track -> cacheTrackIfNeeded(track) }
                }
            } else {
                getNextTrack()?.let {
                    cacheTrackIfNeeded(it)
                }
            }
            getPreviousTrack()?.let {
                cacheTrackIfNeeded(it)
            }
        }
    }

    /*
     * Returns the upcoming tracks starting at the next playing index
     * */
    private fun getNextTracks(numberOfTracks: Int): List<TrackListItem?>? {
        // With no list the size is 0. Example: with size 50 and next index 3, endIndex is 13 and
        // subList(3, 13) returns 10 tracks.
        val size = audioRenderer.audioList?.size ?: 0
        val endIndex = audioRenderer.nextPlayingIndex + numberOfTracks
        return try {
            // Example: with size 25 and next index 20, endIndex 30 is not below 25, so the else
            // branch returns subList(20, 25), only 5 tracks. subList returns a view over the
            // renderer's list, not a copy.
            if (endIndex < size) {
                audioRenderer.audioList?.subList(audioRenderer.nextPlayingIndex, endIndex)
            } else {
                val nextPlayingIndex = audioRenderer.nextPlayingIndex
                audioRenderer.audioList?.subList(nextPlayingIndex, size)
            }
        } catch (e: Exception) {
            // If subList throws, for example on an out-of-range index, the result falls back to a
            // one-item list holding the next track.
            listOf(getNextTrack())
        }
    }

    private fun startProgressUpdates() {
        // Posting once is enough, because the runnable reschedules itself.
        handler.post(progressRunnable)
    }

    /*
     * Plays the track at given position on the main thread, playing a pending
     * in-roll ad for the current track first when needed
     * */
    private fun playTrackOnMainThread(position: Int, progress: Long = 0, autoPlay: Boolean = true, downloadNextTracks: Boolean = true) {
        // Always posted to the main looper, so this returns before anything plays, and callers
        // such as changeSong carry on straight away.
        Handler(Looper.getMainLooper()).post {
            // The ad lookup uses currentPlayingTrack, the track being left, before it is replaced
            // by the track at position. Example: if the current assignment id is 42 and the map
            // holds "42", the ad plays and the track at position starts only afterwards.
            if (downloadNextTracks && !BALCastPlayerManager.instance.isCastPlayerAvailable) {
                if (advertisementMap.containsKey(currentPlayingTrack?.trackAssignmentId.toString())) {
                    advertisementMap[currentPlayingTrack?.trackAssignmentId.toString()]?.let {
                        // pause() stops content and reports playing = false before the ad takes
                        // over.
                        pause()
                        when (it[0].type) {
                            TrackListItem.TrackType.OBLENO.type -> {
                                playObleno {
                                    // Re-entry passes downloadNextTracks = false so the ad check
                                    // is skipped and the requested track actually starts after the
                                    // ad.
                                    playTrackOnMainThread(position, progress, autoPlay, false)
                                }

                                launchAdsStartEvent(adsOrigin = AdsOrigin.OBLENO, adsType = AdsType.INROLL)
                            }
                            TrackListItem.TrackType.INSTREAMATIC.type -> {
                                playInstreamatic {
                                    playTrackOnMainThread(position, progress, autoPlay, false)
                                }

                                launchAdsStartEvent(adsOrigin = AdsOrigin.INSTREAMATIC, adsType = AdsType.INROLL)
                            }
                        }
                        // playObleno and playInstreamatic only schedule the ad on Main, so these
                        // removals run before the ad has played. When the callback re-enters, the
                        // entry is already gone.
                        it.removeAt(0)
                        try {
                            // remove ad tag once ad is played
                            advertisementMap.remove(currentPlayingTrack?.trackAssignmentId.toString())
                        } catch (e: Exception) {
                            Timber.e(e)
                        }
                    }
                    // Leaves without starting the track. The ad callback above starts it.
                    return@post
                }
            }
            // Reset here because the ad paths switch the type to OBLENO or INSTREAMATIC.
            currentTrackType = TrackListItem.TrackType.SONG
            // A position at or beyond the list size is ignored without any notice.
            if (position < (audioRenderer.audioList?.size ?: 0)) {
                currentPlayingTrack = audioRenderer.audioList?.get(position)
                if (currentPlayingTrack != null) {
                    // progress is the start offset. playRadio passes the item's start time, and
                    // track changes start at 0.
                    audioRenderer.play(position, progress)
                    for (ls: PlayerServiceEvents in listener) {
                        ls.onNewTrackPlayed(albumId, position)
                    }

                    if (!BALCastPlayerManager.instance.isCastPlayerAvailable) {
                        // The track is checked for caching before the neighbours, which
                        // downloadNextTracks handles a few lines below.
                        currentPlayingTrack?.let { cacheTrackIfNeeded(it) }
                    }
                    // The UI receives both the new track and the one after it, which is read from
                    // the renderer's next index.
                    EventBus.getDefault().post(SetSongEvent(albumId = albumId, track = currentPlayingTrack, nextTrack = getNextTrack()))

                    downloadNextTracks()

                    EventBus.getDefault().post(PlayerStateEvent(albumId = albumId, playing = true, type = currentTrackType))
                    // Runs after currentPlayingTrack is set, so the start event describes the new
                    // track.
                    launchStartEvent()
                }
            }
        }
    }

    private fun playPreRollIfNeeded(callback: () -> Unit): Boolean {
        val isObleno = BALOblenoManager.instance.isOblenoEnabled
        val isInstreamatic = BALInstreamaticManager.instance.isInstreamticEnabled
        // A pre-roll needs all three conditions. Obleno takes priority when both providers are
        // enabled. A true result means the callback will resume playback later, so the caller must
        // stop.
        val canPlayPreRoll = preRollEnabled && !BALCastPlayerManager.instance.isCastPlayerAvailable && BALPreRollManager.instance.playPreRoll
        if (isObleno && canPlayPreRoll) {
            playObleno(callback)

            // The ads analytics event reads currentPlayingTrack, so callers set it before calling
            // this. playLiveStream and playPodcast both do.
            launchAdsStartEvent(adsOrigin = AdsOrigin.OBLENO, adsType = AdsType.PREROLL)
            return true
        } else if (isInstreamatic && canPlayPreRoll) {
            playInstreamatic(callback)

            launchAdsStartEvent(adsOrigin = AdsOrigin.INSTREAMATIC, adsType = AdsType.PREROLL)
            return true
        }
        return false
    }

    private fun cacheTrackIfNeeded(track: TrackListItem) {
        // A track whose download is still running counts as not cached and is queued again.
        if (!isTrackDownloaded(track)) {
            Timber.v("Player - " + track.id + " - " + track.title + " is not cached.")
            // The fetch_track event records whether the track must come from the network (true) or
            // from the local cache (false).
            launchFetchTrackEvent(loadFromRemote = true, albumId = track.albumId, albumName = track.albumName, mode = track.mode, track = track)
            // start download track if not cached
            downloadTrack(track)
        } else {
            Timber.v("Player - " + track.id + " - " + track.title + " is cached")
            launchFetchTrackEvent(loadFromRemote = false, albumId = track.albumId, albumName = track.albumName, mode = track.mode, track = track)
        }
    }

    private fun isTrackDownloaded(track: TrackListItem): Boolean {
        val downloadState = BALExoDownloadManager.instance(context).checkTrackDownloadStatus(track.id.toString(), removeDownloadOnCompleted = true)
        // Only STATE_COMPLETED counts as cached. Any other state, or null, means not cached.
        return downloadState != null && downloadState.toInt() == Download.STATE_COMPLETED
    }

    private fun downloadTrack(track: TrackListItem) {
        val tracksList: ArrayList<TrackListItem> = ArrayList<TrackListItem>().apply {
            add(track)
        }
        try {
            // Failures are logged and not rethrown, so a download problem does not stop the play
            // path that called this.
            BALExoDownloadManager.instance(context).addExoDownload(tracksList, showNotification = false)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    fun launchSkipEvent(track: TrackListItem?, event: String, denied: Boolean) {
        if (track != null) {
            // Computed on the caller's thread before the coroutine starts, so it holds the
            // progress at the moment of the skip. Example: 30000 played of 120000 gives 0.25.
            // Float division by a zero duration gives NaN or Infinity.
            val elapsed = audioRenderer.currentTimePlayed.toFloat() / audioRenderer.trackDuration
            GlobalScope.launch(Dispatchers.IO) {
                val type = BALPlayerManager.instance.playerType
                val volume = BALDeviceUtils.volumeLevel(androidAudioManager)
                // "m4a" is reported when the track has no HLS manifest or when casting, and "hls"
                // otherwise.
                val audioType = if (track.hls_manifest_url.isNullOrEmpty() || type == "cast") "m4a" else "hls"
                // denied is forwarded as isCastPlayed.
                val info = BALPlayerEvents.buildPlayerEvent(track = track, context = context, type = type, volume = volume, audioType = audioType, progress = elapsed, isCastPlayed = denied)
                BALAnalytics.instance.track(event, info)
            }
        }
    }

    /*
     * Plays an live stream
     * */
    fun playLiveStream(liveStream: Album, liveStreamTrackItem: LiveStreamTrackItem? = null, tryShowAd: Boolean = true) {
        // While an Appodeal pre-roll is on screen every start request is dropped. The ad's own
        // callback restarts playback later.
        if (BALAppodealManager.isPreRollShown) {
            return
        }
        // A synthetic TrackListItem built from the album gives the analytics and ad events a
        // current track for the stream.
        TrackListItem().let { liveStreamTrack ->
            liveStreamTrack.id = liveStream.id
            liveStreamTrack.albumId = liveStream.id
            liveStreamTrack.albumName = liveStream.name_display
            liveStreamTrack.title = liveStream.name_display
            liveStreamTrack.jingle = false
            liveStreamTrack.mode = HighlightItemTypes.LIVESTREAM.type
            currentPlayingTrack = liveStreamTrack
        }
        this.albumId = liveStream.id
        preRollEnabled = liveStream.preRollEnabled
        this.currentTrackType = TrackListItem.TrackType.SONG
        // Appodeal takes precedence over the provider pre-roll. Playback continues only from its
        // first callback, which re-enters with tryShowAd = false so no second ad is tried. The
        // second callback pauses instead. Without a player activity to show it, no Appodeal ad is
        // tried and playback starts at once, here and in the other start methods.
        if (tryShowAd) {
            if (BALAppodealManager.isAdEnabled && !BALPlayer.isAndroidAutoAvailable) {
                val activity = BALPlayerApplication.balPlayerActivity
                if (activity != null) {
                    BALAppodealManager.showPreRollBeforeLivestreamStart(activity, {
                        playLiveStream(liveStream, tryShowAd = false)
                    }, {
                        pauseLiveStreamPlayer()
                    })
                    return
                }
            } else {
                // When a provider pre-roll starts, the live stream is paused until the ad callback
                // re-enters with tryShowAd = false.
                if (playPreRollIfNeeded {
                    playLiveStream(liveStream, tryShowAd = false)
                }) {
                    pauseLiveStreamPlayer()
                    return
                }
            }
        }
        audioRenderer.playLiveStream(liveStream, liveStreamTrackItem)
        paused = false
        // Listeners first learn that playback is unpaused, then that item 0 of the album is
        // playing.
        for (ls: PlayerServiceEvents in listener) {
            ls.onPauseStatusChanged(albumId, paused)
        }
        for (ls: PlayerServiceEvents in listener) {
            ls.onNewTrackPlayed(albumId, 0)
        }
        launchStartEvent()
        // Passes no track, so the fetch_track event carries only the playlist part.
        launchFetchTrackEvent(loadFromRemote = true, albumId = liveStream.id, albumName = liveStream.name, mode = HighlightItemTypes.LIVESTREAM.type)
        EventBus.getDefault().post(PlayerStateEvent(albumId = albumId, playing = true, type = currentTrackType))
    }

    /*
     * Plays an podcast
     * */
    fun playPodcast(podcast: Album, tryShowAd: Boolean = true) {
        if (BALAppodealManager.isPreRollShown) {
            return
        }
        // A podcast with no items is ignored, and no state changes.
        if (podcast.podcastItems.isNotEmpty()) {
            this.albumId = podcast.id
            preRollEnabled = podcast.preRollEnabled
            this.currentTrackType = TrackListItem.TrackType.SONG
            // podcastIndex selects the episode. It is also the position reported to the listeners
            // below.
            currentPlayingTrack = podcast.podcastItems[podcast.podcastIndex]
            if (tryShowAd) {
                if (BALAppodealManager.isAdEnabled && !BALPlayer.isAndroidAutoAvailable) {
                    val activity = BALPlayerApplication.balPlayerActivity
                    if (activity != null) {
                        BALAppodealManager.showPreRollBeforePodcastStart(activity, {
                            playPodcast(podcast, false)
                        }, {
                            pausePodcastPlayer()
                        })
                        return
                    }
                } else {
                    if (playPreRollIfNeeded {
                        playPodcast(podcast, false)
                    }) {
                        pausePodcastPlayer()
                        return
                    }
                }
            }
            // Launched on Main, so when called from the main thread the renderer starts after the
            // listener callbacks and events below have run.
            GlobalScope.launch(Dispatchers.Main) {
                audioRenderer.playPodcast(podcast)
            }
            paused = false
            for (ls: PlayerServiceEvents in listener) {
                ls.onPauseStatusChanged(albumId, paused)
            }
            for (ls: PlayerServiceEvents in listener) {
                ls.onNewTrackPlayed(albumId, podcast.podcastIndex)
            }
            // Only the selected episode is checked for caching. No neighbours are cached here.
            currentPlayingTrack?.let { cacheTrackIfNeeded(it) }
            EventBus.getDefault().post(PlayerStateEvent(albumId = albumId, playing = true, type = currentTrackType))
            launchStartEvent()
        }
    }

    /**
     * Resumes the live stream that is already loaded without changing albumId. autoPlay = false
     * skips the ad check, but playback still starts.
     */
    fun startLiveStreamPlayer(tryShowAd: Boolean = true, autoPlay: Boolean = true) {
        if (BALAppodealManager.isPreRollShown) {
            return
        }
        this.currentTrackType = TrackListItem.TrackType.SONG
        if (tryShowAd && autoPlay) {
            if (BALAppodealManager.isAdEnabled && !BALPlayer.isAndroidAutoAvailable) {
                val activity = BALPlayerApplication.balPlayerActivity
                if (activity != null) {
                    // After the ad the notification player is recreated, after playback has been
                    // restarted with tryShowAd = false.
                    BALAppodealManager.showPreRollBeforeLivestreamStart(activity, {
                        startLiveStreamPlayer(false)
                        audioRenderer.createLiveStreamNotificationPlayer()
                    }, {
                        pauseLiveStreamPlayer()
                    })
                    return
                }
            } else {
                // Unlike playLiveStream, this branch returns without pausing while the provider ad
                // plays.
                if (playPreRollIfNeeded {
                    startLiveStreamPlayer(false)
                    audioRenderer.createLiveStreamNotificationPlayer()
                }) {
                    return
                }
            }
        }
        audioRenderer.startLiveStreamPlayer()
        paused = false
        for (ls: PlayerServiceEvents in listener) {
            ls.onPauseStatusChanged(albumId, paused)
        }
        EventBus.getDefault().post(PlayerStateEvent(albumId = albumId, playing = true, type = currentTrackType))
    }

    /**
     * Same flow as startLiveStreamPlayer, but for the loaded podcast and its notification player.
     */
    fun startPodcastPlayer(tryShowAd: Boolean = true, autoPlay: Boolean = true) {
        if (BALAppodealManager.isPreRollShown) {
            return
        }
        this.currentTrackType = TrackListItem.TrackType.SONG
        if (tryShowAd && autoPlay) {
            if (BALAppodealManager.isAdEnabled && !BALPlayer.isAndroidAutoAvailable) {
                val activity = BALPlayerApplication.balPlayerActivity
                if (activity != null) {
                    BALAppodealManager.showPreRollBeforePodcastStart(activity, {
                        startPodcastPlayer(false)
                        audioRenderer.createPodcastNotificationPlayer()
                    }, {
                        pausePodcastPlayer()
                    })
                    return
                }
            } else {
                if (playPreRollIfNeeded {
                    startPodcastPlayer(false)
                    audioRenderer.createPodcastNotificationPlayer()
                }) {
                    return
                }
            }
        }
        audioRenderer.startPodcastPlayer()
        paused = false
        for (ls: PlayerServiceEvents in listener) {
            ls.onPauseStatusChanged(albumId, paused)
        }
        EventBus.getDefault().post(PlayerStateEvent(albumId = albumId, playing = true, type = currentTrackType))
    }

    /*
     * pauses play back
     * */
    fun pause() {
        // The three pause methods differ only in the renderer call. Each sets paused, tells the
        // listeners and posts playing = false.
        audioRenderer.pause()
        this.paused = true
        for (ls: PlayerServiceEvents in listener) {
            ls.onPauseStatusChanged(albumId, paused)
        }
        EventBus.getDefault().post(PlayerStateEvent(albumId = albumId, playing = false, type = currentTrackType))
    }

    fun pauseLiveStreamPlayer() {
        audioRenderer.pauseLiveStreamPlayer()
        this.paused = true
        for (ls: PlayerServiceEvents in listener) {
            ls.onPauseStatusChanged(albumId, paused)
        }
        EventBus.getDefault().post(PlayerStateEvent(albumId = albumId, playing = false, type = currentTrackType))
    }

    fun pausePodcastPlayer() {
        audioRenderer.pausePodcastPlayer()
        this.paused = true
        for (ls: PlayerServiceEvents in listener) {
            ls.onPauseStatusChanged(albumId, paused)
        }
        EventBus.getDefault().post(PlayerStateEvent(albumId = albumId, playing = false, type = currentTrackType))
    }

    /*
    * Resumes a paused play back
    * */
    fun resume(tryShowAd: Boolean = true, autoPlay: Boolean = true) {
        // Resumes the playlist. An Appodeal ad uses the playlist pre-roll variant, and a provider
        // ad resumes through the same re-entry with tryShowAd = false.
        if (BALAppodealManager.isPreRollShown) {
            return
        }
        this.currentTrackType = TrackListItem.TrackType.SONG
        if (tryShowAd && autoPlay) {
            if (BALAppodealManager.isAdEnabled && !BALPlayer.isAndroidAutoAvailable) {
                val activity = BALPlayerApplication.balPlayerActivity
                if (activity != null) {
                    BALAppodealManager.showPreRollBeforePlaylistStart(activity, {
                        resume(false)
                        // The playlist notification is recreated after resuming, because the ad
                        // took over playback.
                        audioRenderer.createPlaylistNotification()
                    }, {
                        pause()
                    })
                    return
                }
            } else {
                if (playPreRollIfNeeded {
                    resume(false)
                    audioRenderer.createPlaylistNotification()
                }) {
                    return
                }
            }
        }
        // Reached only when no ad was started, or on re-entry after the ad.
        audioRenderer.resume()
        paused = false
        for (ls: PlayerServiceEvents in listener) {
            ls.onPauseStatusChanged(albumId, paused)
        }
        EventBus.getDefault().post(PlayerStateEvent(albumId = albumId, playing = true, type = currentTrackType))
    }

    /*
     * Moves the play back to desired position of current playing song
     *
     * @param position play back to set
     * */
    fun seekTo(position: Int) {
        // Posted to Main, so this returns before the seek is applied.
        GlobalScope.launch(Dispatchers.Main) {
            audioRenderer.seekTo(position)
        }
    }

    /*
     * Stops the periodic track progress updates
     * */
    fun seekToDecline() {
        // onPlayerReady posts the runnable again, so progress reports restart at the next
        // player-ready callback.
        handler.removeCallbacks(progressRunnable)
    }

    /*
     * Moves the play back to desired position of current playing podcast
     *
     * @param duration play back to set
     * */
    fun seekToPodcast(duration: Int) {
        // Podcast seeking goes straight to the renderer on the caller's thread, unlike seekTo.
        audioRenderer.seekToPodcast(duration)
    }

    fun seekToDeclinePodcast() {
        audioRenderer.seekToDeclinePodcast()
    }

    fun updateTrackItem(liveStreamTrackItem: LiveStreamTrackItem) {
        audioRenderer.updateLivestreamTrack(liveStreamTrackItem)
    }

    fun playSample(track: TrackListItem) {
        audioRenderer.playSample(track)
    }

    fun stopSample() {
        audioRenderer.stopSample()
    }

    private fun playLiveSongIfNeeded(currentPosition: Int) {
        // The live position is worked out on IO and the jump is done on Main.
        GlobalScope.launch(Dispatchers.IO) {
            val list = TrackTimeCalculator.updateLiveSong(audioRenderer.audioList)
            // The item flagged isCurrentSong is the one airing now. If none is flagged,
            // indexOf(null) gives -1 and no jump happens.
            val liveTrackItem = list.firstOrNull { it.isCurrentSong }
            val livePosition = list.indexOf(liveTrackItem)
            val distance = abs(currentPosition - livePosition)
            // Jumps only when more than 6 positions away. Example: current 2 and live 10 give
            // distance 8, so it jumps. Current 8 and live 10 give 2, so it stays.
            if (livePosition > -1 && distance > 6) {
                GlobalScope.launch(Dispatchers.Main.immediate) {
                    delay(50)
                    pause()
                    // Starts at the live item's start time, and autoPlay is false.
                    // downloadNextTracks keeps its default here, so a pending in-roll ad for the
                    // current track can still play first.
                    playTrackOnMainThread(livePosition, liveTrackItem?.start_time_display ?: 0, false)
                }
            }
        }
    }

    /*
     * Releases the all resources and stops the audio being played
     * */
    fun clear() {
        try {
            handler.removeCallbacks(progressRunnable)
            // Clears the list object itself, so a list handed in through setListener is emptied
            // for its owner too.
            listener.clear()
            // Exceptions from teardown are printed and swallowed, so clear never throws.
            audioRenderer.clear()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Like clear but releases the player instead of clearing it, and exceptions are not caught.
     */
    fun onDestroy() {
        handler.removeCallbacks(progressRunnable)
        listener.clear()
        audioRenderer.releasePlayer()
    }

    /*
     * Returns played duration
     * */
    fun getProgress(): Long {
        // Also the numerator of the elapsed fraction in the analytics events.
        return audioRenderer.currentTimePlayed
    }

    /*
     * Returns track duration
     * */
    fun getDuration(): Long {
        // Also the denominator of the elapsed fraction in the analytics events.
        return audioRenderer.trackDuration
    }

    fun getListener(): ArrayList<PlayerServiceEvents> {
        return listener
    }

    fun getAlbumId(): Int {
        return albumId
    }

    fun setAlbumId(albumId: Int) {
        this.albumId = albumId
    }

    fun getAlbumName(): String {
        return albumName
    }

    fun setAlbumName(albumName: String) {
        this.albumName = albumName
    }

    fun getCurrentTrackType(): TrackListItem.TrackType {
        return currentTrackType
    }

    fun setListener(listener: ArrayList<PlayerServiceEvents>) {
        this.listener = listener
    }

    fun setNotificationListener(notificationListener: PlayerNotificationManager.NotificationListener) {
        audioRenderer.setNotificationListener(notificationListener)
    }

    fun getAndroidAudioManager(): AudioManager? {
        return androidAudioManager
    }

    fun setAndroidAudioManager(androidAudioManager: AudioManager?) {
        this.androidAudioManager = androidAudioManager
    }

    fun isPaused(): Boolean {
        return paused
    }

    fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    fun setAdvertisement(advertisementMap: HashMap<String, ArrayList<AdvertisementResponse>>) {
        // Stored by reference, so removals in playTrackOnMainThread also change the caller's map
        // and lists.
        this.advertisementMap = advertisementMap
    }

    fun getCurrentPlayingTrack(): TrackListItem? {
        return currentPlayingTrack
    }

    fun setCurrentPlayingTrack(currentPlayingTrack: TrackListItem?) {
        this.currentPlayingTrack = currentPlayingTrack
    }

    fun setCurrentTrackType(currentTrackType: TrackListItem.TrackType) {
        this.currentTrackType = currentTrackType
    }

    /*
    * Callback when the current track has finished playing
    * */
    override fun onPlayBackEnded(nextPlayingIndex: Int) {
        // Advances with the renderer's next index and the default sendSkipEvent, so a skip_forward
        // event is also sent when a track ends on its own.
        changeNextTrack()
    }

    /*
    * Callback when the media player's play/pause state changes
    * */
    override fun onPlayPause(isPlaying: Boolean) {
        // Mirrors the player's own state. Only the listeners are told here, and no
        // PlayerStateEvent is posted.
        this.paused = !isPlaying
        for (ls: PlayerServiceEvents in listener) {
            ls.onPauseStatusChanged(albumId, this.paused)
        }
    }

    /*
    * Callback when the track's player is ready, the callback is useful so that the track's
    * total duration of track is now available
    * */
    override fun onPlayerReady() {
        // Listeners get the duration before the first progress tick, so they can scale progress
        // against it.
        for (ls: PlayerServiceEvents in listener) {
            ls.onTrackDuration(audioRenderer.trackDuration)
        }
        // Remove if any previous callbacks exists
        handler.removeCallbacks(progressRunnable)
        // Start the periodic progress updates
        handler.post(progressRunnable)
    }

    /*
     * Callback when the track player is in idle state
     * */
    override fun onPlayerIdle(playbackState: Int) {
        // The full pause path runs, so the listeners and the EventBus also see playing = false.
        pause()
    }

    /*
     * Plays an Obleno ad if enabled, then runs the given action
     * */
    fun playObleno(actionAfterAd: () -> Unit): Job = GlobalScope.launch(Dispatchers.Main) {
        if (BALOblenoManager.instance.isOblenoEnabled) {
            currentTrackType = TrackListItem.TrackType.OBLENO
            // Obleno is reported as playing = true and also gets a SetAdEvent with status LOADED.
            EventBus.getDefault().post(PlayerStateEvent(albumId = albumId, playing = true, type = currentTrackType))
            EventBus.getDefault().post(SetAdEvent(albumId = albumId, type = TrackListItem.TrackType.OBLENO, status = BALAdStatus.LOADED))
            // The renderer runs actionAfterAd when the ad is done, which is how the interrupted
            // play path resumes.
            audioRenderer.playObleno(albumId) { actionAfterAd() }
        } else {
            actionAfterAd()
        }
    }

    /*
     * Plays an Instreamatic ad if enabled, then runs the given action
     * */
    private fun playInstreamatic(actionAfterAd: () -> Unit): Job = GlobalScope.launch(Dispatchers.Main) {
        // Same contract as playObleno: the action always runs, either after the ad or
        // immediately.
        if (BALInstreamaticManager.instance.isInstreamticEnabled) {
            currentTrackType = TrackListItem.TrackType.INSTREAMATIC
            // Unlike Obleno, Instreamatic is posted with playing = false and no SetAdEvent is
            // sent.
            EventBus.getDefault().post(PlayerStateEvent(albumId = albumId, playing = false, type = currentTrackType))
            audioRenderer.playInstreamatic(albumId) { actionAfterAd() }
        } else {
            actionAfterAd()
        }
    }

    /*
    * Plays the track at given position
    *
    * @param position list position to be played
    * @param downloadNextTracks whether a pending ad for the current track is played first
    * */
    fun changeSong(position: Int, downloadNextTracks: Boolean = true) {
        playTrackOnMainThread(position, downloadNextTracks = downloadNextTracks)
        // Runs before the posted playback starts, so listeners are told playback is unpaused
        // slightly ahead of the renderer. They are told only when the state was paused.
        if (paused) {
            this.paused = false
            for (ls: PlayerServiceEvents in listener) {
                ls.onPauseStatusChanged(albumId, this.paused)
            }
        }
    }

    /*
    * Plays the translation of radio at given position
    *
    * @param listPosition list position to be played
    * */
    fun playRadio(listPosition: Int, tryShowAd: Boolean = true) {
        if (BALAppodealManager.isPreRollShown) {
            return
        }
        currentTrackType = TrackListItem.TrackType.SONG
        // currentPlayingTrack is set before any ad so the ad analytics event refers to this radio
        // item.
        currentPlayingTrack = audioRenderer.audioList?.get(listPosition)
        // Negative start times are clamped to 0. Example: -500 becomes 0 and 90000 stays 90000.
        val safePlaybackStartPositionMs: Long = audioRenderer.audioList?.get(listPosition)?.start_time_display!!.let {
            if (it > 0) it else 0
        }
        // Listeners are told playback is unpaused before any ad runs.
        paused = false
        for (ls: PlayerServiceEvents in listener) {
            ls.onPauseStatusChanged(albumId, false)
        }
        if (tryShowAd) {
            if (BALAppodealManager.isAdEnabled && !BALPlayer.isAndroidAutoAvailable) {
                val activity = BALPlayerApplication.balPlayerActivity
                if (activity != null) {
                    BALAppodealManager.showPreRollBeforePlaylistStart(activity, {
                        playRadio(listPosition, false)
                    }, {
                        pause()
                    })
                    return
                }
            } else {
                // This branch returns without pausing while the provider ad plays, and the
                // callback re-enters with tryShowAd = false.
                if (playPreRollIfNeeded {
                    playRadio(listPosition, false)
                }) {
                    return
                }
            }
        }
        // downloadNextTracks = false skips the in-roll ad check, so radio starts directly at the
        // clamped time.
        playTrackOnMainThread(listPosition, safePlaybackStartPositionMs, downloadNextTracks = false)
    }

    /*
     * Forwards the cast player start to all listeners
     * */
    override fun onCastPlayerStart() {
        // Cast start and stop are only relayed. Playback state is not changed here.
        for (ls: PlayerServiceEvents in listener) {
            ls.onCastPlayerStart()
        }
    }

    /*
    * Forwards the cast player stop to all listeners
    * */
    override fun onCastPlayerStop() {
        for (ls: PlayerServiceEvents in listener) {
            ls.onCastPlayerStop()
        }
    }

    private fun launchFetchTrackEvent(
        loadFromRemote: Boolean,
        albumId: Int,
        albumName: String,
        mode: String,
        track: TrackListItem? = null,
    ) {
        // The playlist part is always filled from the arguments. playlistType is the track or
        // stream mode.
        val playlist =
            AnalyticsPlaylistModel(
                albumId = albumId,
                albumName = albumName,
                playlistType = mode,
            )

        // The track part is added only when a track is given. The live stream call omits it.
        val trackModel = track?.let {
            AnalyticsTrackModel().apply {
                id = it.id
                label = it.title
                // type is derived from the jingle flag, and loadingSource from whether an HLS
                // manifest URL is present.
                type = it.jingle.buildType()
                this.loadFromRemote = loadFromRemote
                loadingSource = it.hls_manifest_url.buildAudioType()
            }
        }

        val analyticsGeneric = AnalyticsGenericModel(
            playlist = playlist,
            track = trackModel,
        )
        BALAnalytics.instance.track("bal.player.fetch_track", analyticsGeneric)
    }

    private fun launchStartEvent() {
        // No start event is sent when there is no current track. The elapsed fraction is taken
        // before the IO coroutine, the same way as in launchSkipEvent.
        currentPlayingTrack?.let { track ->
            val elapsed = audioRenderer.currentTimePlayed.toFloat() / audioRenderer.trackDuration
            GlobalScope.launch(Dispatchers.IO) {
                val type = BALPlayerManager.instance.playerType
                val volume = BALDeviceUtils.volumeLevel(androidAudioManager)
                val audioType = if(track.hls_manifest_url.isNullOrEmpty() || type == "cast") "m4a" else "hls"
                val info = BALPlayerEvents.buildPlayerEvent(track = track, context = context, type = type, volume = volume, audioType = audioType, progress = elapsed)
                BALAnalytics.instance.track("bal.player.start", info)
            }
        }
    }

    private fun launchAdsStartEvent(adsOrigin: AdsOrigin, adsType: AdsType) {
        // Album data comes from the current track rather than this manager's albumId. With no
        // current track no ads event is sent.
        currentPlayingTrack?.let { track ->

            val playlist =
                AnalyticsPlaylistModel(
                    albumId = track.albumId,
                    albumName = track.albumName,
                    playlistType = track.mode,
                )
            val ads = AnalyticsAdsModel(
                origin = adsOrigin.value,
                subType = adsType.value,
            )
            val analyticsGeneric = AnalyticsGenericModel(
                ads = ads,
                playlist = playlist,
            )
            BALAnalytics.instance.track("bal.ads.start", analyticsGeneric)
        }
    }
}
