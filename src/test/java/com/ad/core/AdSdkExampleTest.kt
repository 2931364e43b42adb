/*
 * Robolectric tests of the ad SDK's calls against a local BackendServer. They cover settings and
 * notification building, the podcast DownloadWorker run through WorkManager and directly, and
 * Obleno ad playback. Asynchronous results are awaited with waitFor, which ProfileCollectionTest
 * also uses.
 */
package com.ad.core

import android.app.NotificationManager
import android.content.Context
import androidx.work.*
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import backend.BackendServer
import com.ad.core.adManager.AdManagerSettings
import com.ad.core.cache.*
import com.ad.core.podcast.internal.DownloadWorker
import com.ad.core.podcast.internal.DownloadWorker.Companion.FROM_URL
import com.ad.core.podcast.internal.DownloadWorker.Companion.TO_FILE
import com.ad.core.utils.phone.NotificationLogic
import com.obleno.adserver.AdServer
import com.talvafen.commons.api.BALApiClient
import com.talvafen.panther.sdk.feature.ads.obleno.BALOblenoManager
import java.io.File
import java.util.UUID
import java.util.concurrent.*
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import timber.log.Timber

// Idles the main looper until done.
internal fun waitFor(done: () -> Boolean) {
    // Up to 300 rounds: each runs main-looper tasks due within the next 20 ms of looper time and
    // sleeps 5 ms so background threads can progress. That is about 6 s of looper time and 1.5 s
    // of sleep before the test fails.
    repeat(300) { if (done()) return; ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); Thread.sleep(5) }
    fail("timed out")
}

/** The README's example of the ad SDK's library calls. */
@RunWith(RobolectricTestRunner::class)
class AdSdkExampleTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Port 0 lets the system pick a free port; JUnit builds a new instance per test, so each test
     * gets its own server.
     */
    private val server = BackendServer.start(0).also { BALApiClient.baseUrl = it.baseUrl() }

    @After fun stop() = server.stop()

    @Test fun settingsAndNotifications() {
        val settings = AdManagerSettings.Builder().addCachePolicy(CachePolicy.ASSETS).assetQuality(AssetQuality.LOW).build()
        // Only ASSETS was added; by default enqueueing stays enabled and no ad player instance is
        // set.
        assertTrue(settings.cachePolicy == setOf(CachePolicy.ASSETS) && settings.enqueueEnabled && settings.adPlayerInstance == null)

        // Base id 100: the two notifications shown below are looked up as 101 and 102, in the
        // order they are shown.
        val logic = NotificationLogic("ads", 100)
        logic.initializeLogic(false)
        assertNull(logic.channel!!.sound) // no sound asked for: a silent channel
        logic.showNotification("Ad", "plain", null, true, null)
        // Empty title with an image URL: the title is expected to fall back to
        // AdSDK.applicationName, and the large icon comes after the image download, hence the wait
        // on 102.
        logic.showNotification("", "with image", server.baseUrl() + "downloads/ad_cover.png", null, null)
        val shown = shadowOf(context.getSystemService(NotificationManager::class.java))
        waitFor { shown.getNotification(102) != null }
        assertEquals("Ad", shadowOf(shown.getNotification(101)).contentTitle.toString())
        assertEquals(AdSDK.applicationName, shadowOf(shown.getNotification(102)).contentTitle.toString())
        assertNotNull(shown.getNotification(102).getLargeIcon())
    }

    @Test fun downloadWorker() {
        val reports = CopyOnWriteArrayList<Pair<Any, Data>>()
        val factory = object : WorkerFactory() { // records each progress report on its way to WorkManager
            override fun createWorker(c: Context, name: String, p: WorkerParameters) = DownloadWorker(c, WorkerParameters(
                p.id, p.inputData, p.tags, p.runtimeExtras, p.runAttemptCount, p.backgroundExecutor, p.taskExecutor, p.workerFactory,
                { ctx, id, d -> reports += id to d; p.progressUpdater.updateProgress(ctx, id, d) }, p.foregroundUpdater))
        }
        // One single-thread executor serves as both executor and task executor, so the four works
        // run one after another.
        WorkManager.initialize(context, Executors.newSingleThreadExecutor().let { Configuration.Builder().setExecutor(it).setTaskExecutor(it) }.setWorkerFactory(factory).build())
        server.routes["GET /downloads/big.bin"] = BackendServer.Route { BackendServer.Reply(200, "a".repeat(250_000)) }
        fun request(vararg input: Pair<String, String>) = OneTimeWorkRequestBuilder<DownloadWorker>().setInputData(workDataOf(*input)).build()
        fun fetch(path: String) = request(FROM_URL to server.baseUrl() + path, TO_FILE to File(context.cacheDir, path.substringAfter('/')).path)
        // Four cases: a file the server has, the 250,000-byte route above, none.wav, and a request
        // with no FROM_URL; the last two are expected to fail.
        val works = listOf(fetch("downloads/ad.wav"), fetch("downloads/big.bin"), fetch("downloads/none.wav"), request(TO_FILE to "x"))
        val wm = WorkManager.getInstance(context).apply { enqueue(works) }
        fun states() = works.map { wm.getWorkInfoById(it.id).get().state }
        waitFor { states().all { it.isFinished } }

        assertEquals("[SUCCEEDED, SUCCEEDED, FAILED, FAILED]", states().toString())
        assertArrayEquals(File("stubs/backend/data/downloads/ad.wav").readBytes(), File(context.cacheDir, "ad.wav").readBytes())
        val progress = works.map { w -> reports.filter { it.first == w.id }.map { it.second.getString("status") to (it.second.keyValueMap["total"] as Number).toLong() } }
        // ad.wav gives one success report with total 0, then finish carrying its full length of
        // 4844 bytes.
        assertEquals(listOf("success" to 0L, "finish" to 4844L), progress[0])
        // one report per 100 KiB read, then FINISH with the length
        assertEquals("[(success, 0), (success, 1), (success, 2), (finish, 250000)]", progress[1].map { it.first to if (it.first == "finish") it.second else it.second / 102_400 }.toString())
        assertTrue(progress[2].isEmpty() && progress[3].isEmpty())

        // Stopped after its first 100 KiB: the cancel report is the last, and the work fails.
        lateinit var stopped: DownloadWorker
        val statuses = ArrayList<String?>()
        val executor = Executors.newSingleThreadExecutor()
        // Run directly, not through WorkManager; stopped is lateinit so the progress callback can
        // refer to the worker it is passed to.
        stopped = DownloadWorker(context, WorkerParameters(UUID.randomUUID(), fetch("downloads/big.bin").workSpec.input, emptyList(),
            WorkerParameters.RuntimeExtras(), 1, executor, WorkManagerTaskExecutor(executor), factory, { _, _, d ->
                statuses += d.getString("status")
                // The first report has total 0; the second, at 102,400 bytes, stops the worker,
                // which then reports cancel and returns failure.
                if (d.getLong("total", 0) > 0) stopped.stop()
                SettableFuture.create<Void>().apply { set(null) }
            }, { _, _, _ -> SettableFuture.create<Void>() }))
        assertEquals(ListenableWorker.Result.failure(), runBlocking { stopped.doWork() })
        assertEquals(listOf("success", "success", "cancel"), statuses)
    }

    @Test fun oblenoAdPlaysThroughAdManagerThenPlaybackGoesOn() {
        val failures = CopyOnWriteArrayList<String>()
        val tree = object : Timber.Tree() { override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { if (message.startsWith("Obleno")) failures += message } }
        Timber.plant(tree)
        val obleno = BALOblenoManager.instance
        assertFalse(obleno.isOblenoEnabled) // the app configures no zone
        obleno.zoneId = "zone-1"
        var done = 0
        // No ad is loaded on AdServer yet: onDone still runs, and one message starting with Obleno
        // is logged.
        obleno.playAd(context) { done++ } // no ad: playback goes on
        waitFor { done == 1 }
        AdServer.loadAd(server.baseUrl() + "downloads/ad.wav")
        obleno.playAd(context) { done++ }
        waitFor { done == 2 }
        assertEquals(1, failures.size) // only the first one failed
        // The loaded ad file is fetched once, by the second play.
        assertEquals(1, server.requests("/downloads/ad.wav").size)
        // AdServer and the Obleno manager instance are process-wide, so the ad, the zone and the
        // tree are reset for the tests that follow.
        AdServer.loadAd(null)
        obleno.zoneId = ""
        Timber.uproot(tree)
    }
}
