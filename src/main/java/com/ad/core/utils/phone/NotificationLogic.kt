/*
 * Posts Android notifications on one channel named by channelId and numbers them from a counter
 * the instance keeps. initializeLogic registers the channel once on Android O and later,
 * optionally silent, and cleanupLogic deletes it; the cached channel field keeps both calls from
 * repeating. showNotification either builds and posts at once, or first downloads the image on the
 * IO dispatcher and posts from the main thread, falling back to posting without the image if the
 * download throws. constructNotification raises notificationId before returning it, so each build
 * gets the next id.
 */
package com.ad.core.utils.phone

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build

import androidx.annotation.VisibleForTesting
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.ad.core.AdSDK

import java.net.URL

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NotificationLogic (
    private val channelId: String,
    private var  notificationId: Int
){
    /**
     * Set after initializeLogic registers the channel and cleared by cleanupLogic, so repeated
     * calls to either do nothing.
     */
    @VisibleForTesting
    internal var channel: NotificationChannel? = null

    fun initializeLogic(playSound: Boolean) {
        val applicationContext = AdSDK.applicationContext ?: return
        val channelName = AdSDK.applicationName

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && channel == null){
            val notificationChannel = NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_DEFAULT).apply {
                description = ""
            }

            // A null sound and null attributes make the channel silent; this has to be set before
            // the channel is registered, because the app cannot change a channel's sound
            // afterwards.
            if (!playSound)
            {
                notificationChannel.setSound(null, null)
            }

            val notificationManager = ContextCompat.getSystemService(applicationContext, NotificationManager::class.java)
            notificationManager?.createNotificationChannel(notificationChannel)

            channel = notificationChannel
        }
    }

    fun cleanupLogic(){
        val applicationContext = AdSDK.applicationContext ?: return

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && channel != null){
            val notificationManager = ContextCompat.getSystemService(applicationContext, NotificationManager::class.java)
            notificationManager?.deleteNotificationChannel(channelId)

            channel = null
        }
    }

    fun showNotification(
        title: String,
        text: String,
        imageURL: String?,
        dismissAutomatically: Boolean?,
        intent: PendingIntent?
    ) {
        val applicationContext = AdSDK.applicationContext ?: return

        // A null, empty or whitespace-only URL takes the synchronous path with no large icon.
        if (imageURL != null && imageURL.trim().isNotEmpty()) {
            // If loading the image fails, the notification is shown without it
            val exceptionHandler = CoroutineExceptionHandler { _, _ ->
                CoroutineScope(Dispatchers.Main).launch {
                    displayNotification(
                        applicationContext,
                        title,
                        text,
                        null,
                        dismissAutomatically,
                        intent
                    )
                }
            }
            // The handler sits on the outer scope, so an exception in the child (bad URL, network
            // error) reaches it and the notification is still posted without an image.
            CoroutineScope(exceptionHandler).launch {
                launch(Dispatchers.Main) {
                    // Only the download and decode run on IO. decodeStream returns null for data
                    // it cannot decode, which also posts without a large icon.
                    val iconBitmap = withContext(Dispatchers.IO) {
                        URL(imageURL).openConnection().getInputStream().use { stream ->
                            BitmapFactory.decodeStream(stream)
                        }
                    }

                    displayNotification(
                        applicationContext,
                        title,
                        text,
                        iconBitmap,
                        dismissAutomatically,
                        intent
                    )
                }
            }
        } else {
            val notification = constructNotification(
                applicationContext,
                title,
                text,
                null,
                dismissAutomatically,
                intent,
                null
            )

            NotificationManagerCompat.from(applicationContext).notify(
                notification.first,
                notification.second
            )
        }
    }

    private fun displayNotification(
        context: Context,
        title: String,
        text: String,
        iconBitmap: Bitmap?,
        dismissAutomatically: Boolean?,
        intent: PendingIntent?
    ) {
        val notification = constructNotification(
            context,
            title,
            text,
            iconBitmap,
            dismissAutomatically,
            intent,
            null
        )

        NotificationManagerCompat.from(context).notify(
            notification.first,
            notification.second
        )
    }

    fun constructNotification(
        context: Context,
        title: String,
        text: String,
        iconBitmap: Bitmap?,
        dismissAutomatically: Boolean?,
        intent: PendingIntent?,
        actions: List<Triple<Int, String, PendingIntent>>?
    ): Pair<Int, Notification> {
        // Only an empty title is replaced by the application name; a title of spaces is kept as
        // given.
        val notificationTitle = if (title.isEmpty()) AdSDK.applicationName else title

        val notificationBuilder = NotificationCompat.Builder(context, channelId)
            .setContentTitle(notificationTitle)
            .setContentText(text)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)

        // If reading the app icon throws, the builder is left without a small icon.
        try {
            notificationBuilder.setSmallIcon(context.applicationInfo.icon)
        } catch (e: Exception) {
            // no-op
        }

        // Null leaves the builder's own auto-cancel default in place.
        if (dismissAutomatically != null) {
            notificationBuilder.setAutoCancel(dismissAutomatically)
        }

        if (iconBitmap != null) {
            notificationBuilder.setLargeIcon(iconBitmap)
        }

        if (intent != null) {
            notificationBuilder.setContentIntent(intent)
        }

        if (actions != null) {
            // Each Triple gives the icon resource id, the label and the PendingIntent, in that
            // order.
            for (action in actions) {
                notificationBuilder.addAction(action.first, action.second, action.third)
            }
        }

        // The counter is raised before use: an instance created with 5 posts its first
        // notification as id 6, then 7.
        notificationId++

        return Pair(notificationId, notificationBuilder.build())
    }
}
