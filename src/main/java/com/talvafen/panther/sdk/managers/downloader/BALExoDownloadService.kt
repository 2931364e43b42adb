/*
 * Runs the shared DownloadManager as a foreground service. It gets the manager from
 * BALExoDownloadManager.instance, so the downloads the app queues are the ones that run here. It
 * draws its own progress notification from the current downloads.
 */
package com.talvafen.panther.sdk.managers.downloader

import android.app.Notification
import androidx.core.app.NotificationCompat
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.Scheduler
import com.talvafen.panther.sdk.R

/** Runs BALExoDownloadManager's downloads in the foreground with a progress notification. */
class BALExoDownloadService : DownloadService(
    NOTIFICATION_ID, DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL, CHANNEL_ID, R.string.bal_download_channel, 0
) {
    override fun getDownloadManager(): DownloadManager = BALExoDownloadManager.instance(this).downloadManager

    /**
     * Without a Scheduler, the system does not restart the service to resume downloads that wait
     * on requirements.
     */
    override fun getScheduler(): Scheduler? = null

    // Built by hand: ExoPlayer's DownloadNotificationHelper needs a newer androidx.core on SDK >= 31.
    override fun getForegroundNotification(downloads: MutableList<Download>, notMetRequirements: Int): Notification {
        // Example: 50 and an unset, negative percentage become 50 and 0, so 25 is shown; an empty
        // list averages to NaN and shows 0.
        val progress = downloads.map { it.percentDownloaded.coerceAtLeast(0f) }.average()
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(getString(R.string.bal_download_title))
            .setProgress(100, if (progress.isNaN()) 0 else progress.toInt(), false)
            .setOngoing(true)
            .build()
    }

    companion object {
        const val NOTIFICATION_ID = 2002
        const val CHANNEL_ID = "bal_downloads"
    }
}
