/*
 * Drives playback of one livestream album, either on a local ExoPlayer wrapper or, when a cast
 * session is available, on the cast player held by a shared singleton. setupExoPlayer must run
 * before startPlayer, currentPlayingTrack or the player callbacks, because they read the lateinit
 * currentLiveStream and liveStreamExoPlayer. Album or track data is mapped to a
 * LivestreamDisplayNotification, which feeds both the notification manager and the media session
 * metadata; the session's cover is loaded through Glide. Player state is broadcast as
 * PlayerStateEvent on the default EventBus, and release tears down the notification, the cast
 * listener and the ExoPlayer.
 */
package com.talvafen.panther.sdk.feature.player.livestream

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.widget.Toast
import com.talvafen.commons.api.pojo.response.playlistdetail.TrackListItem
import com.talvafen.commons.db.Album
import com.talvafen.commons.extensions.memoryTreatment
import com.talvafen.commons.others.SingletonHolder
import com.talvafen.commons.types.HighlightItemTypes
import com.talvafen.panther.sdk.feature.player.cast.BALCastPlayerManager
import com.talvafen.panther.sdk.feature.player.livestream.entities.LiveStreamTrackItem
import com.talvafen.panther.sdk.feature.player.manager.BasePlayerManager
import com.talvafen.panther.sdk.ui.fragment.fragmentPlaylist.PlayerStateEvent
import com.talvafen.panther.sdk.ui.playerView.LivestreamMetadataManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.gms.cast.MediaInfo
import org.greenrobot.eventbus.EventBus

class LiveStreamPlayerManager(private val context: Context) : BasePlayerManager(context) {
    /**
     * Texts and cover URL shown for the stream; id is always the album's id, even when a track
     * supplies the texts.
     */
    data class LivestreamDisplayNotification(
        val id: Int,
        val title: String,
        val subtitle: String,
        val imageUrl: String
    )
    companion object :
        SingletonHolder<LiveStreamPlayerManager, Context>(::LiveStreamPlayerManager) {
        private fun getCastPlayerInstance() = BALCastPlayerManager.getInstance()
    }

    private lateinit var liveStreamExoPlayer: LiveStreamExoPlayer
    /**
     * Null until setupNotificationManager runs and again after clearNotification; every use goes
     * through a safe call, so calls made before setup are skipped silently.
     */
    private var notificationManager: LiveStreamNotificationManager? = null
    /**
     * Set only by setupExoPlayer; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var currentLiveStream: Album
    /**
     * Resolved on first use, so the cast manager singleton is not fetched until a method needs it.
     */
    private val castPlayerHolder = lazy { getCastPlayerInstance() }
    // The request of the cover last asked for, cleared once a newer cover is published.
    private var coverTarget: FutureTarget<Bitmap>? = null

    /**
     * Starts an asynchronous Glide load of the cover and, once it arrives, replaces the session's
     * metadata provider. If the load fails nothing is published, so the earlier metadata stays. A
     * null displayNotification passes a null URL to load and null texts to the builder.
     */
    private fun updateNotificationMetadata(
        displayNotification: LivestreamDisplayNotification?,
        mediaSessionConnector: MediaSessionConnector
    ) {
        // Held so the older request is cleared only after the new cover has been published, not
        // before.
        val previousCover = coverTarget
        coverTarget = Glide.with(context)
            .asBitmap()
            .memoryTreatment()
            .load(displayNotification?.imageUrl)
            .listener(object : RequestListener<Bitmap> {
                // Returning false leaves failure handling to Glide; the previous cover and
                // metadata are left as they are.
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean = false

                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Publish the loaded cover together with the texts to the media session
                    mediaSessionConnector.setMediaMetadataProvider {
                        MediaMetadataCompat.Builder()
                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, displayNotification?.title)
                            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, displayNotification?.subtitle)
                            .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, resource)
                            .build()
                    }
                    // The replaced cover's bitmap goes back to Glide. Returning false lets Glide go
                    // on delivering the resource. submit() has no target, so this listener is the
                    // only consumer.
                    previousCover?.let { Glide.with(context).clear(it) }
                    return false
                }
            })
            .submit()
    }

    private fun getCastPlayerManager(): BALCastPlayerManager {
        return castPlayerHolder.value
    }

    /**
     * Dropping the reference makes the next setupNotificationManager call build a fresh manager
     * instead of updating the old one.
     */
    fun clearNotification() {
        notificationManager?.onDestroy()
        notificationManager = null
    }

    /**
     * Always reads the local ExoPlayer, even while casting, and throws if setupExoPlayer has not
     * run.
     */
    override fun currentPlayingDuration(): Long {
        return liveStreamExoPlayer.getExoPlayer().duration
    }

    override fun currentPlayingPosition(): Long {
        return liveStreamExoPlayer.getExoPlayer().currentPosition
    }

    /**
     * Built from the album alone: its id and name fill both the track and album fields, and mode
     * marks it as a livestream, so no per-song data from a LiveStreamTrackItem appears here.
     */
    override fun currentPlayingTrack(): TrackListItem {
        return TrackListItem().apply {
            id = currentLiveStream.id
            title = currentLiveStream.name
            jingle = false
            albumId = currentLiveStream.id
            albumName = currentLiveStream.name
            mode = HighlightItemTypes.LIVESTREAM.type
        }
    }

    /**
     * Guarded so release can run before setupExoPlayer without throwing; the wrapper itself stays
     * assigned, holding the released player.
     */
    private fun releaseExoPlayer() {
        if (::liveStreamExoPlayer.isInitialized) {
            liveStreamExoPlayer.getExoPlayer().release()
        }
    }

    private fun showErrorToast() {
        Toast.makeText(
            context, context.getString(com.talvafen.commons.R.string.somethingWentWrong),
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Without a track, the texts come from the album's display name, its subtitle (empty when
     * null) and its og image. With a track, they come from the track's title and cover URL, each
     * empty when null, plus the artist from LivestreamMetadataManager. For example, album id 7
     * with a track titled X gives id 7 and title X.
     */
    fun mapAlbumOrTrackToDisplayNotification(
        album: Album,
        track: LiveStreamTrackItem?
    ): LivestreamDisplayNotification = when (track) {
        null -> LivestreamDisplayNotification(
            id = album.id,
            title = album.name_display,
            subtitle = album.subtitle ?: "",
            imageUrl = album.og_image_url
        )
        else -> LivestreamDisplayNotification(
            id = album.id,
            title = track.title ?: "",
            subtitle = LivestreamMetadataManager.getArtistName(track),
            imageUrl = track.coverImageUrl ?: ""
        )
    }

    /**
     * For an ExoPlaybackException, each of the four listed types shows the same toast, then a
     * stopped PlayerStateEvent is posted. Other PlaybackException classes skip both steps, yet
     * every error ends in release, which also removes the notification.
     */
    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)
        if (error is ExoPlaybackException) {
            when (error.type) {
                ExoPlaybackException.TYPE_RENDERER -> showErrorToast()
                ExoPlaybackException.TYPE_SOURCE -> showErrorToast()
                ExoPlaybackException.TYPE_REMOTE -> showErrorToast()
                ExoPlaybackException.TYPE_UNEXPECTED -> showErrorToast()

            }
            EventBus.getDefault()
                .post(PlayerStateEvent(currentLiveStream.id, isPlaying = false))
        }
        release()
    }

    /**
     * Any playWhenReady posts isPlaying true, whether the player is ready, buffering or idle; only
     * playWhenReady false posts false. Each callback posts its own event, so repeated callbacks
     * give repeated events.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        super.onPlayerStateChanged(playWhenReady, playbackState)
        when {
            playWhenReady && playbackState == Player.STATE_READY -> {
                // Media playing
                EventBus.getDefault()
                    .post(PlayerStateEvent(currentLiveStream.id, isPlaying = true))
            }
            playWhenReady -> {
                EventBus.getDefault()
                    .post(PlayerStateEvent(currentLiveStream.id, isPlaying = true))
            }
            else -> {
                EventBus.getDefault()
                    .post(PlayerStateEvent(currentLiveStream.id, isPlaying = false))
            }
        }
    }


    /**
     * Pauses whichever side startPlayer would use, chosen by the cast player's availability at
     * call time; with no cast and no local player it does nothing.
     */
    fun pausePlayer() {
        when {
            castPlayerHolder.value.isCastPlayerAvailable() -> {
                castPlayerHolder.value.getCastPlayer().apply {
                    playWhenReady = false
                }
            }
            else -> {
                if (::liveStreamExoPlayer.isInitialized) {
                    liveStreamExoPlayer.pauseExoPlayer()
                }
            }
        }
    }

    /**
     * Order: the notification first, then the cast listener, then the ExoPlayer. The cast listener
     * is removed only when the cast player is initialized, so getCastPlayer is not reached
     * otherwise. The cast player is not paused or stopped here.
     */
    fun release() {
        clearNotification()
        if (castPlayerHolder.value.isCastPlayerInitialized())
            castPlayerHolder.value.getCastPlayer().removeListener(this)
        releaseExoPlayer()
    }

    /**
     * Loads the album's live channel URL on the cast device as a live stream at position 0. It
     * then pushes the same texts and image as metadata, with the title also passed as the fourth
     * argument, and finally pauses the local player. The last step throws if setupExoPlayer has
     * not run.
     */
    fun setupCastPlayer(liveStream: Album, track: LiveStreamTrackItem?) {
        val displayNotification = mapAlbumOrTrackToDisplayNotification(liveStream, track)
        getCastPlayerManager().loadItem(
            displayNotification.title,
            displayNotification.subtitle,
            displayNotification.imageUrl,
            liveStream.livechannel_url,
            MediaInfo.STREAM_TYPE_LIVE, 0
        )
        castPlayerHolder.value.updateMetadata(
            displayNotification.title,
            displayNotification.subtitle,
            displayNotification.imageUrl,
            displayNotification.title
        )
        liveStreamExoPlayer.pauseExoPlayer()
    }

    /**
     * Each call replaces both the wrapper and the current album and registers this manager as
     * listener; the media itself is only prepared later, in startPlayer.
     */
    fun setupExoPlayer(liveStream: Album) {
        currentLiveStream = liveStream
        liveStreamExoPlayer = LiveStreamExoPlayer(context)
        liveStreamExoPlayer.addListener(this)
    }

    /**
     * Falls back to an empty Bundle when no notification manager exists, so callers always get a
     * non-null result.
     */
    fun setupMediaDescription(bundle: Bundle): Bundle {
        return notificationManager?.setupMediaDescription(bundle) ?: Bundle()
    }

    /**
     * The first call builds the manager with the token and listener. Later calls only update the
     * displayed stream, so a different token or listener passed then is ignored until
     * clearNotification.
     */
    fun setupNotificationManager(
        displayNotification: LivestreamDisplayNotification,
        token: MediaSessionCompat.Token,
        notificationListener: PlayerNotificationManager.NotificationListener?
    ) {
        if (notificationManager == null) {
            notificationManager = LiveStreamNotificationManager(
                context,
                displayNotification,
                token,
                notificationListener
            )
        } else {
            notificationManager?.updateLiveStream(displayNotification)
        }
    }

    /**
     * With cast available, registers this manager on the cast player and sets playWhenReady.
     * Otherwise it prepares the current album and plays locally, doing nothing if setupExoPlayer
     * never ran.
     */
    fun startPlayer() {
        when {
            castPlayerHolder.value.isCastPlayerAvailable() -> {
                castPlayerHolder.value.getCastPlayer().apply {
                    addListener(this@LiveStreamPlayerManager)
                    playWhenReady = true
                }
            }
            else -> {
                if (::liveStreamExoPlayer.isInitialized) {
                    liveStreamExoPlayer.prepare(currentLiveStream)
                    liveStreamExoPlayer.playExoPlayer()
                }
            }
        }
    }

    /**
     * Order: texts update first, then the notification and the session are both pointed at the
     * cast player or the local ExoPlayer, then the cover metadata is requested and the
     * notification refreshed. Any exception, such as an unset local player, is printed and
     * swallowed, and the remaining steps are skipped.
     */
    fun updateNotification(
        mediaSessionConnector: MediaSessionConnector,
        displayNotification: LivestreamDisplayNotification? = null
    ) {
        try {
            displayNotification?.let {
                notificationManager?.updateLiveStream(it)
            }
            when {
                castPlayerHolder.value.isCastPlayerAvailable() -> {
                    notificationManager?.setPlayer(castPlayerHolder.value.getCastPlayer())
                    mediaSessionConnector.setPlayer(
                        castPlayerHolder.value.getCastPlayer()
                    )
                }
                else -> {
                    notificationManager?.setPlayer(liveStreamExoPlayer.getExoPlayer())
                    mediaSessionConnector.setPlayer(liveStreamExoPlayer.getExoPlayer())
                }
            }
            updateNotificationMetadata(displayNotification, mediaSessionConnector)
            notificationManager?.update()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


}
