/*
 * Hosts the player for the app. onCreate builds the PlayerEventManager and wires this service in
 * as its notification listener. It then registers with BALPlayerManager, which may run a queued
 * play action at once. Foreground state follows the media notification, and onDestroy tears the
 * player down.
 */
package com.talvafen.panther.sdk.feature.player.manager

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.media.AudioManager
import android.os.IBinder
import com.talvafen.panther.sdk.ui.playerView.PlayerEventManager
import com.google.android.exoplayer2.ui.PlayerNotificationManager

/** The player service: holds the PlayerEventManager and the AudioManager, in the foreground while its media notification is ongoing. */
class PantherPlayerService : Service(), PlayerNotificationManager.NotificationListener {
    lateinit var playerEventManager: PlayerEventManager
        private set
    var androidAudioManager: AudioManager? = null
        private set

    override fun onCreate() {
        super.onCreate()
        androidAudioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        playerEventManager = PlayerEventManager(this).apply {
            setAndroidAudioManager(androidAudioManager)
            setNotificationListener(this@PantherPlayerService)
        }
        // Must come last: the pending action reads playerEventManager, which is only set above.
        BALPlayerManager.instance.onServiceCreated(this)
    }

    /**
     * Not sticky: if the process is killed, the system does not recreate the service.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) = START_NOT_STICKY

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onNotificationPosted(notificationId: Int, notification: Notification, ongoing: Boolean) {
        // stopForeground(false) takes the service out of the foreground but keeps the notification
        // shown.
        if (ongoing) startForeground(notificationId, notification) else stopForeground(false)
    }

    override fun onDestroy() {
        playerEventManager.onDestroy()
        BALPlayerManager.instance.pantherPlayerService = null
        super.onDestroy()
    }
}
