/*
 * Opens FragmentPlaylist for an album served by an in-process backend and checks the cover, the
 * offline switch and the download progress text. setUp points BALApiClient at a fresh server and
 * reports a validated Wi-Fi network. serveAlbum derives variant albums from album 1's JSON under
 * new ids. The download test also plays a saved track with the server stopped, then calls setUp
 * again to bring a backend back before reopening the screen.
 */
package com.talvafen.panther.sdk.ui.fragment.fragmentPlaylist

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import backend.BackendServer
import com.google.android.exoplayer2.offline.Download
import com.google.gson.JsonObject
import com.talvafen.commons.api.BALApiClient
import com.talvafen.commons.api.pojo.response.playlistdetail.DetailResponse
import com.talvafen.panther.sdk.R
import com.talvafen.panther.sdk.feature.player.manager.PantherPlayerService
import com.talvafen.panther.sdk.feature.offline.OfflineUtils
import com.talvafen.panther.sdk.managers.downloader.BALExoDownloadManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import com.zaltevex.app.reportValidatedWifi
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PlaylistOfflineTest {
    private val ctx: Context get() = RuntimeEnvironment.getApplication()
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start(0)
        BALApiClient.baseUrl = server.baseUrl()
        // The download manager waits for a validated network.
        reportValidatedWifi()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Checks before idling, then runs 100 ms of main-looper time and sleeps 20 ms, for up to 400
     * rounds. Both looper work and background downloads get time, and the label names what timed
     * out.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(400) {
            if (condition()) return
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun open(albumId: Int): FragmentPlaylist {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = FragmentPlaylist.newInstance(albumId)
        // commitNow attaches the fragment at once, but its title stays empty until the album
        // response has been bound.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        waitFor("album $albumId") { fragment.binding.title.text.isNotEmpty() }
        return fragment
    }

    /** Serves album 1 under [id] with its JSON changed by [change]. */
    private fun serveAlbum(id: Int, change: (JsonObject) -> Unit) {
        // Album 1 is fetched from the server itself, so the variant keeps every field except the
        // id and whatever change edits.
        val json = BALApiClient.get("albums/1", JsonObject::class.java)!!.apply { addProperty("id", id); change(this) }
        server.routes["GET /albums/$id"] = BackendServer.Route { BackendServer.Reply(200, json.toString()) }
    }

    private fun coverResId(fragment: FragmentPlaylist): Int {
        waitFor("the cover") { fragment.binding.viewPager.drawable != null }
        // createdFromResId is the resource id the drawable was built from; a value of zero or
        // below means it was not created from a resource.
        return shadowOf(fragment.binding.viewPager.drawable).createdFromResId
    }

    @Test
    fun coverShowsOrFallsBack() {
        val fragment = open(1)
        assertEquals("Morning Hits", fragment.binding.title.text.toString())
        // A non-resource drawable together with a request for the cover file shows the cover came
        // over the network.
        assertTrue(coverResId(fragment) <= 0)
        assertTrue(server.requests("/covers/1.png").isNotEmpty())

        serveAlbum(5) { it.addProperty("cover_image_url", server.baseUrl() + "covers/missing.png") }
        // A cover URL the server cannot serve leads to the fallback cover resource.
        assertEquals(R.drawable.bal_fallback_cover, coverResId(open(5)))
    }

    @Test
    fun switchOnDownloadsAndSavesOfflineSwitchOffDeletes() {
        val fragment = open(1)
        assertFalse(fragment.binding.offlineSwitch.isChecked)
        fragment.binding.offlineSwitch.performClick()
        waitFor("the album saved offline") { OfflineUtils.isContentStored(ctx, 1) }
        val downloads = BALExoDownloadManager.instance(ctx)
        for (track in listOf("11", "12", "13")) {
            // Each of album 1's three tracks must report a completed download.
            assertEquals(Download.STATE_COMPLETED, downloads.checkTrackDownloadStatus(track, removeDownloadOnCompleted = true))
        }
        assertEquals(ctx.getString(R.string.bal_offline_saved), fragment.binding.offlineSwitch.text.toString())
        // Saved offline, a track plays from the cache with the backend gone.
        val detail = BALApiClient.get("albums/1", DetailResponse::class.java)!!
        // The detail was fetched while the server was up; stopping it makes the playback below
        // depend on the stored files alone.
        server.stop()
        val service = Robolectric.buildService(PantherPlayerService::class.java).create()
        val player = service.get().playerEventManager.apply { setPlayList(detail.tracks, detail); changeSong(1) }
        // A positive duration shows the track's media could be read.
        waitFor("the offline track ready") { player.getDuration() > 0 }
        service.destroy()
        // A new server gets a new address, and Wi-Fi is reported again before the screen is
        // reopened.
        setUp() // the backend is back

        val reopened = open(1)
        assertTrue("stored state shown", reopened.binding.offlineSwitch.isChecked)
        reopened.binding.offlineSwitch.performClick()
        // Turning the switch off removes the stored content at once, so this is checked without
        // waiting.
        assertFalse(OfflineUtils.isContentStored(ctx, 1))
    }

    @Test
    fun belowNinetyNinePercentOnlyProgressIsShown() {
        // One of three tracks can't be downloaded: the album stays at 66 % and is not saved.
        serveAlbum(6) { album ->
            album.getAsJsonArray("tracks").forEachIndexed { i, track ->
                track.asJsonObject.addProperty("id", 61 + i)
                track.asJsonObject.addProperty("albumId", 6)
                // The tracks get ids 61, 62 and 63 under album 6. Only the third, at i == 2, gets
                // an audio URL the server lacks, so two of three downloads finish. Two thirds is
                // 66.7 %, shown as 66 with the fraction dropped.
                if (i == 2) track.asJsonObject.addProperty("audio_url", server.baseUrl() + "media/missing.wav")
            }
        }
        val fragment = open(6)
        fragment.binding.offlineSwitch.performClick()
        val expected = ctx.getString(R.string.bal_offline_progress, 66)
        waitFor("66 %") { fragment.binding.offlineSwitch.text.toString() == expected }
        assertFalse(OfflineUtils.isContentStored(ctx, 6))
    }
}
