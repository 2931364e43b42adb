/*
 * Keeps the livestream's media notification in step with a mutable display value. ExoPlayer's
 * PlayerNotificationManager draws the notification and asks the inner DescriptionAdapter for its
 * title, text and large icon. The adapter reads whatever display holds at that moment, so
 * updateLiveStream swaps display and invalidates to force a fresh read. The cover bitmap is
 * fetched with Glide and cached together with its URL. Nothing shows until setPlayer is called,
 * and onDestroy detaches the player again.
 */
package com.talvafen.panther.sdk.feature.player.livestream

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.talvafen.commons.extensions.memoryTreatment
import com.talvafen.panther.sdk.R
import com.talvafen.panther.sdk.feature.player.livestream.LiveStreamPlayerManager.LivestreamDisplayNotification

/** The livestream's media notification: the shown texts and cover come from [display]. */
class LiveStreamNotificationManager(
    private val context: Context,
    private var display: LivestreamDisplayNotification,
    token: MediaSessionCompat.Token,
    listener: PlayerNotificationManager.NotificationListener?
) {
    /**
     * Holds only the last loaded cover; a different URL starts a new load, and the pair is
     * replaced once that load arrives.
     */
    private var cover: Pair<String, Bitmap>? = null

    /**
     * The session token ties the notification's media style to the given media session.
     */
    private val playerNotificationManager = PlayerNotificationManager.Builder(context, NOTIFICATION_ID, CHANNEL_ID)
        .setChannelNameResourceId(R.string.bal_livestream_channel)
        .setMediaDescriptionAdapter(DescriptionAdapter())
        .apply { listener?.let { setNotificationListener(it) } }
        .build()
        .apply { setMediaSessionToken(token) }

    fun updateLiveStream(display: LivestreamDisplayNotification) {
        this.display = display
        update()
    }

    fun setPlayer(player: Player) = playerNotificationManager.setPlayer(player)

    /**
     * Invalidating makes PlayerNotificationManager rebuild the notification, which calls the
     * adapter again.
     */
    fun update() = playerNotificationManager.invalidate()

    /** Adds the shown title, artist line and cover URL to a media description's extras. */
    fun setupMediaDescription(bundle: Bundle): Bundle? = bundle.apply {
        putString(MediaMetadataCompat.METADATA_KEY_TITLE, display.title)
        putString(MediaMetadataCompat.METADATA_KEY_ARTIST, display.subtitle)
        putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, display.imageUrl)
    }

    /** Detaching the player removes the notification. */
    fun onDestroy() = playerNotificationManager.setPlayer(null)

    private inner class DescriptionAdapter : PlayerNotificationManager.MediaDescriptionAdapter {
        override fun getCurrentContentTitle(player: Player): CharSequence = display.title

        override fun getCurrentContentText(player: Player): CharSequence = display.subtitle

        override fun createCurrentContentIntent(player: Player): PendingIntent? = null

        // The cover is loaded once per URL and handed to the notification when it arrives.
        override fun getCurrentLargeIcon(player: Player, callback: PlayerNotificationManager.BitmapCallback): Bitmap? {
            val url = display.imageUrl
            // Example: the cover holds URL A while display.imageUrl is now B. The check misses, a
            // load for B starts and null is returned, so there is no large icon until onBitmap
            // delivers B.
            cover?.takeIf { it.first == url }?.let { return it.second }
            Glide.with(context).asBitmap().memoryTreatment().load(url).into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    cover = url to resource
                    callback.onBitmap(resource)
                }

                // The bitmap is not drawn into any view here, so nothing needs releasing when
                // Glide clears the target.
                override fun onLoadCleared(placeholder: Drawable?) {}
            })
            return null
        }
    }

    /**
     * 2001 differs from the download service's 2002, so the livestream and download notifications
     * never replace each other.
     */
    companion object {
        const val NOTIFICATION_ID = 2001
        const val CHANNEL_ID = "bal_livestream"
    }
}
