/*
 * Runs the real player stack in Robolectric: BALPlayerManager opens albums served by a local
 * BackendServer, and the test creates PantherPlayerService itself and listens to its
 * PlayerEventManager. Progress arrives through a PlayerServiceEvents listener, song, ad and state
 * changes through EventBus, and analytics through a Timber tree that keeps only messages tagged
 * BALAnalytics. All of these feed one shared log that helpers filter by type or by event name.
 * until() polls it while advancing both real time and the main looper, because playback runs on
 * other threads. Some tests reach private members by reflection to drive the ticker and the
 * live-song resync directly.
 */
package com.talvafen.panther.sdk.feature.player

import android.app.Application
import backend.BackendServer
import com.obleno.adserver.AdServer
import com.talvafen.commons.api.BALApiClient
import com.talvafen.commons.api.pojo.response.playlistdetail.TrackListItem
import com.talvafen.commons.utils.TrackTimeCalculator
import com.talvafen.panther.sdk.BALPlayer
import com.talvafen.panther.sdk.BALPlayerApplication
import com.talvafen.panther.sdk.feature.ads.SetAdEvent
import com.talvafen.panther.sdk.feature.ads.obleno.BALOblenoManager
import com.talvafen.panther.sdk.feature.player.manager.BALPlayerManager
import com.talvafen.panther.sdk.feature.player.manager.BasePlayerManager
import com.talvafen.panther.sdk.feature.player.manager.PantherPlayerService
import com.talvafen.panther.sdk.ui.fragment.fragmentPlaylist.PlayerStateEvent
import com.talvafen.panther.sdk.ui.fragment.fragmentPlaylist.SetSongEvent
import com.talvafen.panther.sdk.ui.playerView.PlayerEventManager
import com.talvafen.panther.sdk.ui.playerView.PlayerServiceEvents
import com.google.android.exoplayer2.Player
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import timber.log.Timber
import java.util.Collections
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var server: BackendServer
    /**
     * The log is written from EventBus, Timber and player callbacks, possibly on other threads, so
     * it is a synchronized list and the helpers lock it while they iterate it.
     */
    private val log: MutableList<Any> = Collections.synchronizedList(ArrayList())
    private val progress = ArrayList<Int>()
    private val paused = ArrayList<Boolean>()
    /**
     * The service is created on a test's first open() and reused by later calls; tearDown destroys
     * it.
     */
    private var service: ServiceController<PantherPlayerService>? = null

    /**
     * Maps a track id to the player's progress when that track's SetSongEvent was handled; it is
     * used to check where a radio track starts.
     */
    private val starts = HashMap<Int, Long>()
    /**
     * Counts onTrackDuration callbacks, which the live-stream switch test takes as the sign that a
     * playlist track is ready.
     */
    private var readyCount = 0

    @Subscribe fun on(e: SetSongEvent) {
        log.add(e)
        starts[e.track!!.id] = service!!.get().playerEventManager.getProgress()
    }
    @Subscribe fun on(e: SetAdEvent) { log.add(e) }
    @Subscribe fun on(e: PlayerStateEvent) { log.add(e) }

    @Before fun setUp() {
        server = BackendServer.start(0)
        BALApiClient.baseUrl = server.baseUrl()
        // Only BALAnalytics messages are kept; each holds the event name, a space and its fields
        // as JSON text, which events() and the asserts match against.
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                if (tag == "BALAnalytics") log.add(message)
            }
        })
        EventBus.getDefault().register(this)
    }

    @After fun tearDown() {
        service?.destroy()
        EventBus.getDefault().unregister(this)
        // uprootAll removes this test's tree so that trees do not pile up across tests.
        Timber.uprootAll()
        server.stop()
    }

    /**
     * Up to 400 rounds of 10 ms real sleep and 20 ms of looper time, about 4 s of wall time, then
     * fails naming what it waited for.
     */
    private fun until(what: String, cond: () -> Boolean) {
        repeat(400) {
            if (cond()) return
            Thread.sleep(10)
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        }
        fail("timed out: $what")
    }

    /**
     * The space after the name keeps "bal.player.play" from also matching
     * "bal.player.playing_1min".
     */
    private fun events(name: String) = synchronized(log) { log.filterIsInstance<String>().filter { it.startsWith("$name ") } }
    private fun songs() = synchronized(log) { log.filterIsInstance<SetSongEvent>().map { it.track?.id } }

    /** Opens an album as the app does; the test plays the host and creates the started service. */
    private fun open(albumId: Int): PlayerEventManager {
        // openAlbum only requests a service start. Robolectric records the start intent without
        // running the service, so the test checks the intent's target and builds the service
        // itself.
        BALPlayerManager.getInstance().openAlbum(app, albumId)
        if (service == null) {
            until("service start") { shadowOf(app).peekNextStartedService() != null }
            assertEquals(PantherPlayerService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
            service = Robolectric.buildService(PantherPlayerService::class.java).create()
        }
        // Every call adds one more listener, so after several open() calls each callback is
        // recorded once per listener.
        return service!!.get().playerEventManager.apply {
            getListener().add(object : PlayerServiceEvents {
                override fun onTrackProgress(progress: Int) { this@PlaybackTest.progress.add(progress) }
                override fun onTrackDuration(duration: Long) { readyCount++ }
                override fun onNewTrackPlayed(albumId: Int, position: Int) {}
                override fun onPauseStatusChanged(albumId: Int, paused: Boolean) { this@PlaybackTest.paused.add(paused) }
                override fun onCastPlayerStart() {}
                override fun onCastPlayerStop() {}
            })
        }
    }

    // Under Robolectric a WAV plays out as soon as it is ready, so a playlist runs on by itself.
    @Test fun playlistPlaysThroughWithInRollAdSkipsPauseAndResume() {
        // The in-roll zone and track3.wav as the ad make the in-roll ad play; both are reset in
        // finally so later tests run without it.
        BALOblenoManager.instance.zoneId = "inroll"
        AdServer.loadAd(server.baseUrl() + "media/track3.wav")
        try {
            val player = open(1)
            // Ends of 11 and 13 move on (13 wraps to 11); leaving 11 plays its in-roll ad first.
            until("playlist wrapped") { songs().take(4) == listOf(11, 12, 13, 11) }
            // The media notification keeps the player service in the foreground.
            assertEquals("Tone A", shadowOf(shadowOf(service!!.get()).lastForegroundNotification).contentTitle)
            player.pause()
            assertEquals(true, paused.last())
            val firstSkip = events("bal.player.skip_forward")[0]
            assertTrue(firstSkip, "\"id\":11" in firstSkip) // the track skipped, not the next one
            val ad = events("bal.ads.start").single()
            assertTrue(ad, "\"origin\":\"obleno\"" in ad && "\"subType\":\"inroll\"" in ad)
            // The ad event must fall after the first song event and before track 12 starts, which
            // places it between leaving 11 and playing 12.
            val adEvent = log.indexOfFirst { it is SetAdEvent }
            assertTrue(log.indexOfFirst { it is SetSongEvent } < adEvent && adEvent < log.indexOfFirst { it is SetSongEvent && it.track?.id == 12 })
            // 11 caches its next (12) and its previous (13, wrapping around).
            assertTrue(events("bal.player.fetch_track").take(3).any { "\"id\":13" in it })
            val play = events("bal.player.play")[0]
            listOf("\"albumId\":1", "\"id\":11", "\"playlistType\":\"playlist\"", "\"type\":\"local\"", "\"audioType\":\"m4a\"").forEach { assertTrue(play, it in play) }
            until("pause event") { events("bal.player.pause").isNotEmpty() }

            // While paused, 30 rounds of 50 ms of looper time (1.5 s) must add no song.
            val played = songs().size
            repeat(30) { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS) }
            assertEquals(played, songs().size)
            player.resume()
            assertEquals(false, paused.last())
            until("resumed") { songs().size > played }

            player.pause()
            val current = player.getCurrentPlayingTrack()!!.id
            // The previous track wraps, so before 11 comes 13, the last track of album 1.
            val previous = mapOf(11 to 13, 12 to 11, 13 to 12)[current]
            player.changePreviousTrack()
            until("previous track") { songs().last() == previous && events("bal.player.skip_backward").isNotEmpty() }
            assertTrue(events("bal.player.skip_backward").single().contains("\"id\":$current"))
        } finally {
            BALOblenoManager.instance.zoneId = ""
            AdServer.loadAd(null)
        }
    }

    @Test fun podcastRadioAndLivestreamStartWhereTheyShould() {
        val player = open(2)
        until("episode 2 played") { player.getCurrentPlayingTrack()?.id == 22 && progress.any { it > 0 } }

        // Clearing progress means the 1200 check below sees only values reported after the radio
        // album opens.
        progress.clear()
        open(4)
        until("radio with progress") { 42 in starts && progress.any { it >= 1200 } }
        // Radio track 42 must start at position 1200 rather than 0; starts holds the progress
        // recorded when its SetSongEvent arrived.
        assertEquals(1200L, starts[42])

        open(3)
        until("livestream") { events("bal.player.play").any { "\"playlistType\":\"livestream\"" in it } }
    }

    @Test fun livestreamChosenAfterPlaylistStopsThePlaylist() {
        open(1)
        // The live stream is chosen while a playlist track plays out: its end comes after the switch.
        until("playlist track ready") { readyCount > 0 }
        // Half a second of real time lets the playlist track run towards its end, so that end
        // comes after the switch to the live stream.
        Thread.sleep(500)
        open(3)
        until("livestream") { events("bal.player.play").any { "\"playlistType\":\"livestream\"" in it } }
        val played = songs().size
        // 20 rounds of 50 ms sleep and 100 ms of looper time give an ended playlist track the
        // chance to advance, yet the song count must not grow.
        repeat(20) { Thread.sleep(50); ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) }
        assertEquals(played, songs().size)
        // A playlist tapped afterwards plays again.
        open(1)
        until("playlist again") { songs().size > played }
    }

    @Test fun oneMinuteTickerSendsPlayingEvents() {
        // With position 30 000 of 120 000 ms, the progress is 30 000 / 120 000 = 0.25, which the
        // tick must report.
        val track = TrackListItem().apply { id = 7; albumId = 9; mode = "podcast" }
        val manager = object : BasePlayerManager(app) {
            override fun currentPlayingTrack() = track
            override fun currentPlayingDuration() = 120_000L
            override fun currentPlayingPosition() = 30_000L
        }
        // playWhenReady true in STATE_READY starts the ticker, and STATE_ENDED cancels it.
        manager.onPlayerStateChanged(true, Player.STATE_READY)
        // A track that ends stops the ticker; the next one starts it again.
        val ticker = BasePlayerManager::class.java.getDeclaredField("trackingJob").apply { isAccessible = true }
        manager.onPlayerStateChanged(true, Player.STATE_ENDED)
        assertTrue((ticker.get(manager) as Job).isCancelled)
        manager.onPlayerStateChanged(true, Player.STATE_READY)
        // The ticker waits a real minute on the IO dispatcher.
        val end = System.currentTimeMillis() + 75_000
        // A livestream left running by an earlier test in this JVM ticks too: look at track 7's events only.
        while (events("bal.player.playing_1min").none { "\"id\":7" in it } && System.currentTimeMillis() < end) {
            Thread.sleep(100)
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        // single() also fails if track 7 got more than one tick.
        val tick = events("bal.player.playing_1min").single { "\"id\":7" in it }
        assertTrue(tick, "\"progress\":0.25" in tick && "\"playlistType\":\"podcast\"" in tick)
        // playWhenReady false while READY counts as a pause and sends the pause event.
        manager.onPlayerStateChanged(false, Player.STATE_READY)
        until("pause event") { events("bal.player.pause").isNotEmpty() }
    }

    @Test fun adsOnWithoutAPlayerActivityStillPlay() {
        BALPlayer.appodealKey = "test-key"
        // With no activity registered, playback and ads must run from the service alone.
        BALPlayerApplication.balPlayerActivity = null
        try {
            val player = open(2)
            until("episode 2 played") { player.getCurrentPlayingTrack()?.id == 22 && progress.any { it > 0 } }
            // The media notification's pause button pauses the player itself; the manager follows.
            shadowOf(service!!.get()).lastForegroundNotification.actions.single { it.title == "Pause" }.actionIntent.send()
            // The test waits until both the player and the listener report the pause sent from the
            // notification.
            until("paused from the notification") { player.isPaused() && paused.last() }
        } finally {
            // Restores the key value that MainScreenTest's setUp also assigns.
            BALPlayer.appodealKey = "null"
        }
    }

    /**
     * Builds n tracks on album 5, with ids 100 + i, all playing track1.wav, and start_time_display
     * = (live - i) * 1000 + 300. For live = 10, index 9 gets 1300, index 10 gets 300 and index 11
     * gets -700.
     */
    private fun radioList(n: Int, live: Int) = (0 until n).map { i ->
        TrackListItem().apply {
            id = 100 + i; albumId = 5; title = "T$i"; audio_url = server.baseUrl() + "media/track1.wav"
            start_time_display = (live - i) * 1000L + 300
        }
    }

    @Test fun liveSongResyncsOnlyWhenFarAway() {
        val list = radioList(12, live = 10)
        // updateLiveSong must mark index 10, id 110 with value 300, as the current song.
        assertEquals(10, TrackTimeCalculator.updateLiveSong(list).indexOfFirst { it.isCurrentSong })
        val player = open(1)
        until("album 1 first track") { songs().isNotEmpty() }
        player.pause()
        // The list replaces album 1's tracks while the player is paused, so the resync calls below
        // act on it.
        player.setPlayList(list, null)
        val current = player.getCurrentPlayingTrack()!!.id
        // playLiveSongIfNeeded is private and is called by reflection: with 8 the current track
        // stays, and with 2 the player jumps to id 110.
        val resync = PlayerEventManager::class.java.getDeclaredMethod("playLiveSongIfNeeded", Int::class.java).apply { isAccessible = true }
        resync.invoke(player, 8)
        repeat(20) { Thread.sleep(10); ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS) }
        assertEquals(current, player.getCurrentPlayingTrack()!!.id)
        resync.invoke(player, 2)
        until("jump to the live song") { player.getCurrentPlayingTrack()?.id == 110 }
    }

    @Test fun nextTracksWindowIsCached() {
        // Turns on fetching of a wider window of next tracks; BALPlayer is global, so finally
        // turns it off again.
        BALPlayer.downloadMoreNextTracksEnabled = true
        try {
            val player = open(1)
            until("album 1 first track") { songs().isNotEmpty() }
            player.pause()
            player.setPlayList(radioList(20, live = 0), null)
            // Clearing the log drops the fetches for album 1, so only those caused by
            // changeSong(3) are counted.
            log.clear()
            player.changeSong(3)
            until("fetch events") { events("bal.player.fetch_track").size >= 12 }
            // Takes the number after "id": in each event; the first twelve fetches must cover
            // twelve distinct ids.
            val ids = events("bal.player.fetch_track").take(12).map { Regex("\"id\":(\\d+)").find(it)!!.groupValues[1].toInt() }.toSet()
            // Current 103, the ten next (104..113) and the previous (102).
            assertEquals((102..113).toSet(), ids)
        } finally {
            BALPlayer.downloadMoreNextTracksEnabled = false
        }
    }
}
