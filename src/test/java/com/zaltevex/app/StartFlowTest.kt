/*
 * Tests the app's start flow from SplashScreenActivity: config loading, the consent layer, update
 * dialogs, error and retry, deep links, and the HTML pre-roll on the first session. Each test runs
 * the androidx startup initializers and starts a BackendServer whose address BALApiClient uses,
 * and answerConfig replaces the /config reply. idleUntil, also used by other tests in this
 * package, drives the main looper. The helpers use it to wait for a new dialog, or for the splash
 * to start its next activity while every showing dialog is answered positively.
 */
package com.zaltevex.app

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.startup.InitializationProvider
import backend.BackendServer
import com.talvafen.commons.api.BALApiClient
import com.talvafen.commons.managers.BALSharedPreferencesManager
import com.talvafen.panther.sdk.BALHTMLPreRollActivity
import com.talvafen.panther.sdk.BALPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import com.talvafen.panther.sdk.R as SdkR

/** Runs the main looper in 50 ms steps until [condition] holds (at most 400 steps). */
internal fun idleUntil(condition: () -> Boolean) {
    // The check comes first, so a condition that already holds returns without idling. Each round
    // then sleeps 10 ms for background threads, for about 20 s of looper time at most.
    repeat(400) {
        if (condition()) return
        Thread.sleep(10)
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
    }
    fail("not reached")
}

@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    private val mainScreen = "com.talvafen.panther.sdk.BALPlayerActivity"
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        // Initializers run first, so the SDK is set up before any splash starts.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.zaltevex.app.androidx-startup")
        startBackend()
    }

    @After
    fun tearDown() = server.stop()

    private fun startBackend() {
        server = BackendServer.start(0)
        BALApiClient.baseUrl = server.baseUrl()
    }

    private fun answerConfig(json: String) {
        // Replaces the /config reply for all later requests of this test.
        server.routes["GET /config"] = BackendServer.Route { BackendServer.Reply(200, json) }
    }

    private fun startSplash(intent: Intent? = null): SplashScreenActivity =
        Robolectric.buildActivity(SplashScreenActivity::class.java, intent).setup().get()
            .also { ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS) }

    private fun newDialog(after: AlertDialog? = null): AlertDialog {
        // Only a showing dialog other than after counts, so a dialog left over from an earlier
        // splash is not taken for the new one.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !== after && it.isShowing } }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    /** Follows the start flow (answering the consent layer) until the splash starts the next screen. */
    private fun nextScreen(activity: Activity): Intent {
        var started: Intent? = null
        idleUntil {
            // Any showing dialog is accepted on each round, which answers the consent layer. The
            // first activity the splash starts ends the wait.
            ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
            started = shadowOf(activity).nextStartedActivity
            started != null
        }
        return started!!
    }

    @Test
    fun appStart_loadsConfig_andOpensMainScreen() {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        assertNotNull(splash.findViewById<View>(R.id.img_splash_logo))
        // Right after setup no config has been requested.
        assertTrue(server.requests("/config").isEmpty())
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals("Privacy settings", shadowOf(newDialog()).title)
        // While the consent dialog is open, no next screen has been started.
        assertNull(shadowOf(splash).peekNextStartedActivity())

        assertEquals(mainScreen, nextScreen(splash).component!!.className)
        assertTrue(splash.isFinishing)
        // One request each for config and own ads shows the flow did not repeat them.
        assertEquals(1, server.requests("/config").size)
        assertEquals(1, server.requests("/ownads").size)
        // The build's tabs and custom tab icon reach the SDK.
        assertEquals("""["HOME","NEWS","CUSTOM_ONE","FOR_ME"]""", BALSharedPreferencesManager.getString("application_tabs", ""))
        assertEquals(SdkR.drawable.ic_music, BALPlayer.customTabOneOptions!!.tabIcon)
        assertEquals("Musik", BALPlayer.customTabOneOptions!!.tabTitle)
        assertNull(BALPlayer.homeOptions!!.tabIcon)
    }

    /**
     * minVersionCode is set above the installed version so the update dialog appears, and
     * forceUpdate decides whether it can be dismissed.
     */
    private fun updateConfig(forced: Boolean) = """{"android":{"minVersionCode":99999,"updateDialog":
        {"title":"Update","message":"New version","storeUrl":"https://store.example/app","forceUpdate":$forced}}}"""

    @Test
    fun olderVersion_showsUpdateDialog_forcedStays_optionalContinues() {
        answerConfig(updateConfig(forced = true))
        val forced = startSplash()
        val forcedDialog = newDialog()
        assertEquals("New version", shadowOf(forcedDialog).message)
        // A forced update offers no negative button.
        assertFalse(forcedDialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown)
        forcedDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        // After the store link opens, the forced dialog stays showing, only that one activity was
        // started, and the splash does not finish.
        assertTrue(forcedDialog.isShowing)
        assertEquals(Uri.parse("https://store.example/app"), shadowOf(forced).nextStartedActivity.data)
        assertNull(shadowOf(forced).nextStartedActivity)
        assertFalse(forced.isFinishing)

        answerConfig(updateConfig(forced = false))
        val optional = startSplash()
        // Passing the forced dialog as after tells the second splash's dialog apart from the
        // first, which is still recorded. Its negative button dismisses it and lets the flow
        // continue.
        newDialog(after = forcedDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(optional.mainLooper).idle()
        assertEquals(mainScreen, nextScreen(optional).component!!.className)
        assertTrue(optional.isFinishing)
    }

    @Test
    fun backendDown_showsErrorDialog_andRetryLoadsConfigAgain() {
        // The server is stopped before the splash starts, so the config load fails and the error
        // dialog offers a retry.
        server.stop()
        val splash = startSplash()
        val dialog = newDialog()
        assertEquals(splash.getString(SdkR.string.somethingWentWrong), shadowOf(dialog).title)
        val retry = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(splash.getString(SdkR.string.retry), retry.text)

        // A new server and base URL are set before retrying, so the single config request counted
        // comes from the retry alone.
        startBackend()
        retry.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(mainScreen, nextScreen(splash).component!!.className)
        assertEquals(1, server.requests("/config").size)
    }

    @Test
    fun deepLink_viewIntentStoresUrl() {
        val url = "https://www.samplestation.example/app/album/7"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        val resolved = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)
        assertEquals(SplashScreenActivity::class.java.name, resolved!!.activityInfo.name)
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, intent).setup()
        // setup alone delivers the VIEW intent, and the URL is stored under DEEPLINK_URL without
        // any looper idling.
        assertEquals(url, BALSharedPreferencesManager.getString(BALPlayer.DEEPLINK_URL, ""))
        // A link handed to the open splash replaces the first one, also when it resumes again.
        val second = "https://www.samplestation.example/app/album/2"
        // Checks that a second link replaces the stored one and that the first intent does not
        // overwrite it again on resume.
        splash.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(second))).pause().resume()
        assertEquals(second, BALSharedPreferencesManager.getString(BALPlayer.DEEPLINK_URL, ""))
    }

    @Test
    fun appStartEmbedding_showsPreRollOnFirstSessionOnly() {
        // A config with app-start embedding HTML sends the first session to the pre-roll activity
        // with that HTML.
        answerConfig("""{"android":{"minVersionCode":1},"appStartEmbeddingAndroid":"<p>Ad</p>"}""")
        val splash = startSplash()
        val preRollIntent = nextScreen(splash)
        assertEquals(BALHTMLPreRollActivity::class.java.name, preRollIntent.component!!.className)

        val preRoll = Robolectric.buildActivity(BALHTMLPreRollActivity::class.java, preRollIntent).setup().get()
        assertEquals("<p>Ad</p>", shadowOf(preRoll.findViewById<WebView>(SdkR.id.webViewPreRoll)).lastLoadDataWithBaseURL.data)
        val countdown = preRoll.findViewById<TextView>(SdkR.id.txtPreRollCountdown)
        val close = preRoll.findViewById<ImageView>(SdkR.id.imgPreRollClose)
        val shown = mutableListOf<String>()
        // Records the countdown text once per second until the close button shows. The cap of 9
        // ends the loop if it never shows.
        while (close.visibility != View.VISIBLE && shown.size < 9) {
            shown += countdown.text.toString()
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        }
        // Five ticks from 5 down to 1, then the countdown hides and the close button appears.
        assertEquals(listOf("5", "4", "3", "2", "1"), shown)
        assertEquals(View.GONE, countdown.visibility)
        close.performClick()
        assertEquals(mainScreen, shadowOf(preRoll).nextStartedActivity.component!!.className)
        assertTrue(preRoll.isFinishing)

        // A later start is no first session: straight to the main screen.
        assertEquals(mainScreen, nextScreen(startSplash()).component!!.className)
    }
}
