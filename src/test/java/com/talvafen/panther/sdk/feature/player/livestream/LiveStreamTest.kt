/*
 * Plays album 3's live stream through LiveStreamPlayerManager against a local BackendServer and
 * checks the playback state, the media notification and the failure path. start() wires up the
 * ExoPlayer, a media session and the notification. PlayerStateEvents posted on EventBus are
 * collected so tests can read the latest state. waitFor advances the main looper while sleeping in
 * real time, because the stream loads on other threads and the looper's clock must move for
 * delayed work to run.
 */
package com.talvafen.panther.sdk.feature.player.livestream

import android.app.NotificationManager
import android.content.Context
import android.support.v4.media.session.MediaSessionCompat
import backend.BackendServer
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.talvafen.commons.api.BALApiClient
import com.talvafen.commons.db.Album
import com.talvafen.panther.sdk.feature.player.livestream.entities.LiveStreamTrackItem
import com.talvafen.panther.sdk.ui.fragment.fragmentPlaylist.PlayerStateEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LiveStreamTest {
    private val ctx: Context get() = RuntimeEnvironment.getApplication()
    private lateinit var server: BackendServer
    /**
     * A copy-on-write list, so events posted from other threads can be appended while the test
     * reads it.
     */
    private val events = CopyOnWriteArrayList<PlayerStateEvent>()

    @Subscribe
    fun onPlayerState(event: PlayerStateEvent) {
        events += event
    }

    @Before
    fun setUp() {
        server = BackendServer.start(0)
        BALApiClient.baseUrl = server.baseUrl()
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        server.stop()
    }

    /**
     * Up to 500 rounds of 100 ms of looper time and 20 ms of sleep, about 10 s of wall time and 50
     * s of looper time, before it fails naming what it waited for.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(500) {
            if (condition()) return
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) // ExoPlayer's retry delays need the clock
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun notifications() = shadowOf(ctx.getSystemService(NotificationManager::class.java)).allNotifications

    /** Starts album 3 (the livestream) the way AudioRenderer does, with its media notification. */
    private fun start(album: Album, track: LiveStreamTrackItem?): LiveStreamPlayerManager {
        // getInstance hands back a shared manager, so each test leaves it released, either through
        // release() or through the failure path.
        val manager = LiveStreamPlayerManager.getInstance(ctx)
        val session = MediaSessionCompat(ctx, "live")
        // setupExoPlayer receives the album before startPlayer, and the notification manager gets
        // the display data and session token before updateNotification posts it.
        manager.setupExoPlayer(album)
        manager.startPlayer()
        // With a null track the display data comes from the album, so the failing test sees the
        // album's title.
        val display = manager.mapAlbumOrTrackToDisplayNotification(album, track)
        manager.setupNotificationManager(display, session.sessionToken, null)
        manager.updateNotification(MediaSessionConnector(session), display)
        return manager
    }

    @Test
    fun liveStreamPlaysWithNotificationAndPauses() {
        val album = BALApiClient.get("albums/3", Album::class.java)!!
        val manager = start(album, LiveStreamTrackItem("Tone Song", "Tone Artist", null))

        // A positive duration is taken as the sign that the stream has loaded.
        waitFor("the stream to be ready") { manager.currentPlayingDuration() > 0 }
        assertTrue(events.last().playing)
        assertEquals(3, events.last().albumId)
        // The request log shows that the stream was fetched from the local server.
        assertTrue(server.requests("/media/live.wav").isNotEmpty())
        val notification = shadowOf(notifications().single())
        assertEquals("Tone Song", notification.contentTitle)
        assertEquals("Tone Artist", notification.contentText)

        // The not-playing PlayerStateEvent is delivered once the looper runs.
        manager.pausePlayer()
        ShadowLooper.idleMainLooper()
        assertFalse(events.last().playing)
        manager.release()
    }

    @Test
    fun failingStreamShowsToastPostsStoppedEventAndReleases() {
        // The stream answers late and with an error, so the notification is up before it fails.
        server.routes["GET /media/broken.wav"] = BackendServer.Route {
            Thread.sleep(500)
            BackendServer.Reply(404, "")
        }
        // Only the stream URL changes; the rest of album 3 stays as the server sent it.
        val album = BALApiClient.get("albums/3", Album::class.java)!!.apply { livechannel_url = server.baseUrl() + "media/broken.wav" }
        start(album, null)
        waitFor("the notification") { notifications().isNotEmpty() }
        assertEquals("Tone FM Live", shadowOf(notifications().single()).contentTitle)

        waitFor("the error toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(ctx.getString(com.talvafen.commons.R.string.somethingWentWrong), ShadowToast.getTextOfLatestToast())
        // The last event must equal a stopped event for album 3.
        assertEquals(PlayerStateEvent(3, isPlaying = false), events.last())
        ShadowLooper.idleMainLooper()
        // Once the looper runs, the manager has released and its notification is gone.
        assertTrue("released: notification removed", notifications().isEmpty())
    }
}
