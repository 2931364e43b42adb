/*
 * Runs the splash screen and BALAppodealManager against an in-process backend. It checks which
 * consent dialog appears, what consent status is stored, which screen follows and how the
 * app-start ad is tracked. setUp runs the androidx startup initializers and points BALApiClient at
 * a fresh BackendServer. tearDown stops it and restores the BALPlayer keys, the consent status and
 * the Appodeal native-ad and interstitial fields, all of which are process-wide. Tests answer
 * dialogs by title, read the next started activity from the splash, and read the newest AdsTracker
 * row from the database.
 */
package com.talvafen.panther.sdk.managers

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import androidx.startup.InitializationProvider
import backend.BackendServer
import com.appodeal.ads.Appodeal
import com.appodeal.ads.NativeAd
import com.appodeal.consent.ConsentManager
import com.appodeal.consent.ConsentStatus
import com.talvafen.commons.api.BALApiClient
import com.talvafen.commons.db.PantherDb
import com.talvafen.commons.managers.BALSharedPreferencesManager
import com.talvafen.panther.sdk.BALHTMLPreRollActivity
import com.talvafen.panther.sdk.BALPlayer
import com.talvafen.panther.sdk.BALPlayerActivity
import com.talvafen.panther.sdk.feature.ads.OwnAdsManager
import com.talvafen.panther.sdk.managers.BALAppodealManager.AdsType
import com.zaltevex.app.SplashScreenActivity
import com.zaltevex.app.idleUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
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

@RunWith(RobolectricTestRunner::class)
class AdsConsentTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        // Initializers run before each test, so the SDK is set up as at app start.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.zaltevex.app.androidx-startup")
        server = BackendServer.start(0)
        BALApiClient.baseUrl = server.baseUrl()
    }

    @After
    fun tearDown() {
        server.stop()
        // The keys are static fields on BALPlayer, so a value set in one test would otherwise
        // carry into the next.
        BALPlayer.appodealKey = "null"
        BALPlayer.userCentricsSettingsId = "null"
        ConsentManager.status = ConsentStatus.Required
        Appodeal.nativeAds.clear()
        Appodeal.interstitialLoaded = false
    }

    /** Starts the splash; [configure] runs after the app handed its build values to the SDK. */
    private fun startSplash(configure: () -> Unit = {}): SplashScreenActivity =
        Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get().also {
            // Values set here overwrite the build's, since they are written later. The two seconds
            // idled afterwards are when the splash goes on with them.
            configure()
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        }

    private fun answerDialog(title: String, button: Int) {
        // Waits for a showing dialog whose title matches, so an older dialog still on record is
        // not answered by mistake.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { it.isShowing && shadowOf(it).title == title } == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun nextScreen(activity: Activity): String {
        var started: Intent? = null
        idleUntil {
            started = shadowOf(activity).nextStartedActivity
            started != null
        }
        // Returns the class name of the first activity the splash starts.
        return started!!.component!!.className
    }

    private fun consentStatus() = BALSharedPreferencesManager.getInstance().getString("consent_status")

    /**
     * Reads the newest AdsTracker row by highest id: placement id, ad type, and the shown flag
     * stored as 0 or 1.
     */
    private fun lastTrackedAd() = PantherDb.getDatabase(RuntimeEnvironment.getApplication()).openHelper.readableDatabase
        .query("SELECT placementId, adsType, isCanShowAd FROM AdsTracker ORDER BY id DESC LIMIT 1").use {
            // The cursor starts before the first row, so it must be moved there before any column
            // is read.
            it.moveToFirst()
            listOf(it.getString(0), it.getString(1), it.getInt(2))
        }

    @Test
    fun usercentricsLayer_userAnswerContinuesToMainScreen() {
        // The build sets a Usercentrics id and no Appodeal key.
        val splash = startSplash()
        // With no Appodeal key the dialog titled Privacy settings is the consent layer, and
        // accepting it stores the Obtained status name.
        answerDialog("Privacy settings", DialogInterface.BUTTON_POSITIVE)
        assertEquals(ConsentStatus.Obtained.statusName, consentStatus())
        assertEquals(BALPlayerActivity::class.java.name, nextScreen(splash))
        assertTrue(splash.isFinishing)
        // Without ads the Revive app-start ad is skipped, and tracked as not shown.
        assertEquals(listOf("revive_app_start", "appstart", 0), lastTrackedAd())
    }

    @Test
    fun adsEnabled_appodealConsentStored_andReviveAppStartAdShownAndTracked() {
        // An Appodeal key with the Usercentrics id cleared switches the splash to the Appodeal
        // consent dialog, titled Consent.
        val splash = startSplash {
            BALPlayer.appodealKey = "test-key"
            BALPlayer.userCentricsSettingsId = "null"
        }
        answerDialog("Consent", DialogInterface.BUTTON_POSITIVE)
        assertEquals(ConsentStatus.Obtained.statusName, consentStatus())
        // With ads enabled the splash goes to the HTML pre-roll activity, and the app-start ad is
        // tracked with shown flag 1.
        assertEquals(BALHTMLPreRollActivity::class.java.name, nextScreen(splash))
        assertTrue(splash.isFinishing)
        assertEquals(listOf("revive_app_start", "appstart", 1), lastTrackedAd())
    }

    @Test
    fun declinedAppodealConsent_staysRequired_andFlowContinues() {
        val splash = startSplash {
            BALPlayer.appodealKey = "test-key"
            BALPlayer.userCentricsSettingsId = "null"
        }
        answerDialog("Consent", DialogInterface.BUTTON_NEGATIVE)
        // Declining leaves consent Required both in storage and in the manager, yet the splash
        // still continues to the pre-roll screen.
        assertEquals(ConsentStatus.Required.statusName, consentStatus())
        assertFalse(BALAppodealManager.isConsentObtained)
        assertEquals(BALHTMLPreRollActivity::class.java.name, nextScreen(splash))
    }

    @Test
    fun adGates_appodealKey_reviveAppStartAd_loadedInterstitial() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A native ad is available but no Appodeal key is set yet, so ads stay disabled and
        // getNativeAd returns null.
        Appodeal.nativeAds += NativeAd("Title", "Description", "Open")
        // An empty own-ads config from the backend has no app-start ad entry.
        server.routes["GET /ownads"] = BackendServer.Route { BackendServer.Reply(200, "{}") }
        OwnAdsManager.loadConfig()
        assertFalse(BALAppodealManager.isAdEnabled())
        assertNull(BALAppodealManager.getNativeAd())

        BALPlayer.appodealKey = "test-key"
        // Setting the key alone is enough to make the native ad reachable.
        assertNotNull(BALAppodealManager.nativeAd)
        // No Revive app-start ad in the config: nothing to show at app start.
        assertFalse(BALAppodealManager.canShowAd("revive_app_start", activity, AdsType.APPSTART))
        // Clearing the routes lets the server answer /ownads with its default config, which the
        // next assertion shows includes the app-start ad.
        server.routes.clear()
        OwnAdsManager.loadConfig()
        assertTrue(BALAppodealManager.canShowAd("revive_app_start", activity, AdsType.APPSTART))

        // No interstitial loaded: playback goes on at once.
        var played = 0
        var paused = 0
        // played counts calls of the first callback and paused counts calls of the second.
        BALAppodealManager.showPreRollBeforePlaylistStart(activity, { played++ }, { paused++ })
        idleUntil { played == 1 }
        assertFalse(BALAppodealManager.isPreRollShown)
        assertEquals(0, paused)

        // A loaded interstitial holds playback until it is closed.
        Appodeal.interstitialLoaded = true
        // With an interstitial loaded, the second callback runs first and isPreRollShown is set.
        // The first callback runs only after the ad dialog is closed, taking played from 1 to 2.
        BALAppodealManager.showPreRollBeforeLivestreamStart(activity, { played++ }, { paused++ })
        idleUntil { paused == 1 }
        assertTrue(BALAppodealManager.isPreRollShown)
        assertEquals(1, played)
        answerDialog("Advertisement", DialogInterface.BUTTON_POSITIVE)
        assertEquals(2, played)
        assertFalse(BALAppodealManager.isPreRollShown)
    }
}
