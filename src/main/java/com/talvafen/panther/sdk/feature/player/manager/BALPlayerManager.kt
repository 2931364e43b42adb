/*
 * Routes album playback requests to the PlayerEventManager inside PantherPlayerService. openAlbum
 * fetches and parses the album on IO, then hands it to play on Main through withPlayer. If the
 * service is not running yet, withPlayer queues the action and starts the service. The service's
 * onCreate then calls onServiceCreated, which runs the queued action once. The service clears
 * pantherPlayerService when it is destroyed, so the next request starts it again.
 */
package com.talvafen.panther.sdk.feature.player.manager

import android.content.Context
import android.content.Intent
import com.google.gson.JsonObject
import com.talvafen.commons.api.BALApiClient
import com.talvafen.commons.api.pojo.response.playlistdetail.DetailResponse
import com.talvafen.commons.db.Album
import com.talvafen.commons.types.HighlightItemTypes
import com.talvafen.commons.utils.TrackTimeCalculator
import com.talvafen.panther.sdk.BALPlayer
import com.talvafen.panther.sdk.BALPlayerActivity
import com.talvafen.panther.sdk.BALPlayerApplication
import com.talvafen.panther.sdk.feature.player.cast.BALCastPlayerManager
import com.talvafen.panther.sdk.ui.playerView.PlayerEventManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/** The central player controller: owns the player service and opens albums from the backend. */
class BALPlayerManager private constructor() {
    var pantherPlayerService: PantherPlayerService? = null
        internal set
    /**
     * Holds one action only: a second request made before the service is created replaces the
     * first.
     */
    private var pendingAction: ((PlayerEventManager) -> Unit)? = null

    /** "cast" while a cast device plays, else "local". */
    @get:JvmName("playerTypeValue")
    val playerType: String
        get() = if (BALCastPlayerManager.instance.isCastPlayerAvailable) "cast" else "local"

    /**
     * The property's getter is renamed playerTypeValue on the JVM because its default name would
     * clash with this function's getPlayerType signature.
     */
    fun getPlayerType(): String = playerType

    /** A deep-link VIEW intent hands its URL to the SDK. */
    fun onNewIntentReceived(intent: Intent) {
        if (intent.action == Intent.ACTION_VIEW) intent.data?.let { BALPlayer.storeDeeplinkURL(it.toString()) }
    }

    /** Loads `albums/<albumId>` and plays it as a playlist, radio, podcast or livestream. */
    fun openAlbum(context: Context, albumId: Int) {
        GlobalScope.launch(Dispatchers.IO) {
            val json = BALApiClient.get("albums/$albumId", JsonObject::class.java)
            if (json == null) {
                Timber.e("Album %d could not be loaded", albumId)
                return@launch
            }
            // The same JSON is read twice: Album supplies the type, and DetailResponse supplies
            // the tracks.
            val album = BALApiClient.gson.fromJson(json, Album::class.java)
            val detail = BALApiClient.gson.fromJson(json, DetailResponse::class.java)
            withContext(Dispatchers.Main) {
                // Opens the playlist screen only when the current activity is a BALPlayerActivity;
                // playback starts either way.
                if (album.type == "playlist") (BALPlayerApplication.balPlayerActivity as? BALPlayerActivity)?.openPlaylist(albumId)
                withPlayer(context) { play(it, album, detail) }
            }
        }
    }

    private fun play(player: PlayerEventManager, album: Album, detail: DetailResponse) {
        when (album.type) {
            "podcast" -> player.playPodcast(album)
            HighlightItemTypes.LIVESTREAM.type -> player.playLiveStream(album)
            else -> {
                player.setPlayList(detail.tracks, detail)
                // In-roll ads play when the track carrying them is left.
                val ads = detail.tracks.filter { !it.advertisements.isNullOrEmpty() }
                // Keys are track assignment ids as strings, and values are copies of each track's
                // ad list. The non-null assertion holds because the filter dropped null and empty
                // lists.
                player.setAdvertisement(HashMap(ads.associate { it.trackAssignmentId.toString() to ArrayList(it.advertisements!!) }))
                if (album.type == "radio") {
                    // Starts at the track that updateLiveSong flags as current. Example: if the
                    // third track is current the index is 2; if none is flagged, indexOfFirst
                    // gives -1 and play starts at 0.
                    player.playRadio(TrackTimeCalculator.updateLiveSong(detail.tracks).indexOfFirst { it.isCurrentSong }.coerceAtLeast(0))
                } else {
                    player.changeSong(0)
                }
            }
        }
    }

    /** Runs [action] with the service's player, starting the service first when it isn't running. */
    private fun withPlayer(context: Context, action: (PlayerEventManager) -> Unit) {
        val service = pantherPlayerService
        if (service != null) {
            action(service.playerEventManager)
        } else {
            pendingAction = action
            context.startService(Intent(context, PantherPlayerService::class.java))
        }
    }

    internal fun onServiceCreated(service: PantherPlayerService) {
        pantherPlayerService = service
        pendingAction?.invoke(service.playerEventManager)
        pendingAction = null
    }

    companion object {
        val instance = BALPlayerManager()

        /**
         * The companion property's JVM getter is already getInstance, so this function is exported
         * to Java as getInstanceOf; Kotlin callers still write getInstance().
         */
        @JvmName("getInstanceOf")
        fun getInstance(): BALPlayerManager = instance
    }
}
