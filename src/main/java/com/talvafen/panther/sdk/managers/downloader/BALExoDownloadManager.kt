/*
 * Manages track downloads. One StandaloneDatabaseProvider backs both the SimpleCache and the
 * DownloadManager index, so the cache, the download service and progress queries all see the same
 * downloads. addExoDownload queues requests whose data bytes hold the album id.
 * getPlaylistProgress later reads those bytes back to group tracks by album. The companion hands
 * out a single instance.
 */
package com.talvafen.panther.sdk.managers.downloader

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.talvafen.commons.api.pojo.response.playlistdetail.TrackListItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.Executors

/**
 * Track downloads (the player's cache and the offline playlists) through ExoPlayer's DownloadManager.
 * A download's id is the track id and its data the album id.
 */
class BALExoDownloadManager private constructor(private val context: Context) {
    /**
     * Shared by the cache and the download index below. The cache uses NoOpCacheEvictor, so
     * downloaded audio is never evicted and leaves only when removed.
     */
    private val databaseProvider = StandaloneDatabaseProvider(context)

    /** The downloaded audio, keyed by URL; the player reads through it. */
    internal val cache = SimpleCache(File(context.filesDir, "bal_downloads"), NoOpCacheEvictor(), databaseProvider)

    // A new DownloadManager starts paused; it downloads in this process whether or not the service runs.
    internal val downloadManager = DownloadManager(
        context, databaseProvider, cache, DefaultHttpDataSource.Factory(), Executors.newFixedThreadPool(2)
    ).apply { resumeDownloads() }

    /** The service keeps the process alive and shows progress while downloads run. */
    fun startDownloadService() = DownloadService.start(context, BALExoDownloadService::class.java)

    /**
     * The track's Download.STATE_*, or null when it was never queued. removeDownloadOnCompleted has no
     * effect: removing a completed download would delete the audio it stored.
     */
    @Suppress("UNUSED_PARAMETER")
    fun checkTrackDownloadStatus(trackId: String, removeDownloadOnCompleted: Boolean): Int? =
        downloadManager.downloadIndex.getDownload(trackId)?.state

    /** Queues each track's audio file (tracks without one are skipped). */
    fun addExoDownload(tracks: ArrayList<TrackListItem>, showNotification: Boolean) {
        tracks.forEach { track ->
            val url = track.audio_url ?: return@forEach
            // The track id as text is the download id that checkTrackDownloadStatus looks up; the
            // album id goes in as its text bytes.
            downloadManager.addDownload(
                DownloadRequest.Builder(track.id.toString(), Uri.parse(url)).setData(track.albumId.toString().toByteArray()).build()
            )
        }
        if (showNotification) startDownloadService()
    }

    /** Mean download percentage of the album's queued tracks; 0 when none is queued. */
    suspend fun getPlaylistProgress(albumId: Int): Int = withContext(Dispatchers.IO) {
        val percents = ArrayList<Float>()
        // use closes the cursor even if reading throws.
        downloadManager.downloadIndex.getDownloads().use { cursor ->
            while (cursor.moveToNext()) {
                val download = cursor.download
                // Decodes the request bytes back to text and keeps only this album's downloads.
                if (String(download.request.data) != albumId.toString()) continue
                // percentDownloaded is negative when unset, so it counts as 0. Example: completed,
                // 40 and unset give 100, 40 and 0, a mean of 46.67, returned as 46.
                percents += if (download.state == Download.STATE_COMPLETED) 100f else download.percentDownloaded.coerceAtLeast(0f)
            }
        }
        if (percents.isEmpty()) 0 else percents.average().toInt()
    }

    companion object {
        private var manager: BALExoDownloadManager? = null

        /** One manager per application (its cache folder can be opened only once). */
        @Synchronized
        fun instance(context: Context): BALExoDownloadManager {
            // Storing the application context keeps no activity alive and gives every caller in
            // the app the same manager.
            val app = context.applicationContext
            return manager?.takeIf { it.context === app } ?: BALExoDownloadManager(app).also { manager = it }
        }
    }
}
