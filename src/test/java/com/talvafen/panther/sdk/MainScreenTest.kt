/*
 * Drives the player's main activity under Robolectric against a local BackendServer and checks the
 * tab bar, the home screen's five sections and the navigation they trigger. Each test starts a
 * fresh server, points BALApiClient at it, primes BALPlayer and OwnAdsManager, then builds the
 * activity with start() and reads views through the small helpers. The helpers advance the main
 * looper explicitly, because posted work, animations and network replies reach the views only
 * while the looper runs. Section views are found by position: 0 the timeline rows, 1 the recently
 * played list, 2 the Revive section with its WebView, 3 the native ad and 4 the favorites.
 */
package com.talvafen.panther.sdk

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.appodeal.ads.Appodeal
import com.appodeal.ads.NativeAd
import com.talvafen.commons.api.BALApiClient
import com.talvafen.commons.managers.BALSharedPreferencesManager
import com.talvafen.panther.sdk.databinding.LayoutTabBarItemBinding
import com.talvafen.panther.sdk.feature.ads.OwnAdsManager
import com.talvafen.panther.sdk.feature.sections.ui.NativeAdSectionView
import com.talvafen.panther.sdk.feature.sections.ui.ReviveSectionView
import com.talvafen.panther.sdk.feature.settings.ui.SettingsEditControlCenterFragment
import com.talvafen.panther.sdk.feature.settings.ui.SettingsEditUserInfoFragment
import com.talvafen.panther.sdk.ui.fragment.fragmentPlaylist.FragmentPlaylist
import com.talvafen.panther.sdk.ui.fragment.homefragment.HomeFragment
import com.zaltevex.app.BuildConfig
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * A new server is made for each test and stopped in tearDown, so routes a test replaces
     * through server.routes apply only to that test.
     */
    private lateinit var server: BackendServer
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = BALSharedPreferencesManager.instance

    @Before
    fun setUp() {
        server = BackendServer.start(0)
        // BALApiClient.baseUrl is set before prepareBALSDK and OwnAdsManager.loadConfig run, so
        // any request they make goes to this server.
        BALApiClient.baseUrl = server.baseUrl()
        // What BaseSplashActivity hands to BALPlayer before prepareBALSDK.
        BALPlayer.applicationTabs = BuildConfig.APPLICATION_TABS
        BALPlayer.customTabOneOptions = BALPlayer.customTabOptions(app, BuildConfig.CUSTOM_TABS_OPTIONS[0])
        // Tests that expect a native ad set a different key before they call start().
        BALPlayer.appodealKey = "null"
        BALPlayer.prepareBALSDK()
        // Appodeal.nativeAds is global and tests add to it, so it is emptied here to keep one
        // test's ads out of the next.
        Appodeal.nativeAds.clear()
        // Loads the ads config from the server's default GET /ownads reply; tests that replace
        // that route call loadConfig again afterwards.
        OwnAdsManager.loadConfig()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Runs the main-looper tasks that fall due within the next ms milliseconds of looper time, 300
     * by default; this is how posted UI work and delayed animations complete.
     */
    private fun idle(ms: Long = 300) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    /**
     * Polls the condition up to 300 times, sleeping 10 ms of real time for background replies and
     * idling 10 ms of looper time each round. After about 3 s it returns quietly and leaves the
     * next assertion to report the failure.
     */
    private fun waitUntil(condition: () -> Boolean) {
        repeat(300) {
            if (condition()) return
            Thread.sleep(10)
            idle(10)
        }
    }

    /**
     * setup() takes the activity through create, start and resume, and the extra idle lets work
     * posted during those callbacks run before the test reads views.
     */
    private fun start(): BALPlayerActivity =
        Robolectric.buildActivity(BALPlayerActivity::class.java).setup().get().also { idle() }

    private fun ViewGroup.children() = (0 until childCount).map { getChildAt(it) }

    private fun tabs(a: BALPlayerActivity) =
        a.findViewById<ViewGroup>(R.id.tabBarContainer).children().map { LayoutTabBarItemBinding.bind(it) }

    private fun titles(a: BALPlayerActivity) = tabs(a).map { it.tabBarText.text.toString() }

    /**
     * A tab counts as selected when its label is drawn in balTextColor; the asserts expect every
     * other tab in another color.
     */
    private fun LayoutTabBarItemBinding.active() = tabBarText.currentTextColor == app.getColor(R.color.balTextColor)

    private fun screen(a: BALPlayerActivity) = a.supportFragmentManager.findFragmentById(R.id.fragmentContainer)

    /** The home screen's section views, once the timeline has loaded. */
    private fun sections(a: BALPlayerActivity): List<View> {
        // This is a lambda rather than a value because the section container fills in as the
        // timeline loads and must be read again on each poll.
        val list = { ((screen(a)!!.requireView() as ViewGroup).getChildAt(0) as ViewGroup).children() }
        // Five is the full count of home sections; the idle() afterwards lets them bind their
        // data.
        waitUntil { list().size == 5 }
        idle()
        return list()
    }

    /**
     * Only the row views that recentlyList has laid out are read, so the list holds the visible
     * rows and not the adapter's full count.
     */
    private fun rows(v: View) = v.findViewById<RecyclerView>(R.id.recentlyList).children()
        .map { it.findViewById<TextView>(R.id.txtTitle).text.toString() }

    @Test
    fun tabBarShowsTheStoredTabsAndATapShowsThatTabsScreen() {
        val a = start()
        assertSame(a, BALPlayerApplication.balPlayerActivity)
        assertEquals(listOf("Home", "News", "Musik", "Für mich"), titles(a))
        assertEquals(R.drawable.ic_music, shadowOf(tabs(a)[2].tabBarImage.drawable).createdFromResId)
        assertEquals(listOf(true, false, false, false), tabs(a).map { it.active() })
        assertTrue(screen(a) is HomeFragment)

        // The 100 ms idle shows that the highlight moves before the screen changes; the further
        // 200 ms lets the deferred fragment swap happen.
        tabs(a)[3].root.performClick()
        idle(100)
        assertEquals(listOf(false, false, false, true), tabs(a).map { it.active() })
        assertTrue(screen(a) is HomeFragment) // the listener waits for the selection animation
        idle(200)
        assertTrue(screen(a) is SettingsEditControlCenterFragment)
        // The control center's entry opens the user-data screen; back returns to the control center.
        arrayListOf<View>().also { a.window.decorView.findViewsWithText(it, "Meine Daten bearbeiten", View.FIND_VIEWS_WITH_TEXT) }
            .single().performClick()
        idle()
        assertTrue(screen(a) is SettingsEditUserInfoFragment)
        // Back leads to the control center, which shows that the user-data screen was pushed onto
        // the back stack rather than replacing it.
        a.supportFragmentManager.popBackStackImmediate()
        assertTrue(screen(a) is SettingsEditControlCenterFragment)
    }

    @Test
    fun homeShowsTheTimelineAndARowIsPlayedAndRemembered() {
        val a = start()
        // This is a var because the later tab tap rebuilds the home fragment, whose sections must
        // then be read again.
        var s = sections(a)
        assertEquals(listOf("Morning Mix", "Station Talk", "Sample Station Live"), rows(s[0]))
        waitUntil { s[1].findViewById<View>(R.id.emptyView).isShown }
        assertTrue(s[1].findViewById<View>(R.id.emptyView).isShown) // nothing played yet
        val web = s[2].findViewById<WebView>(R.id.webViewHtmlEmbeddingId)
        assertTrue(web.isShown)
        // The banner HTML goes in through loadDataWithBaseURL, and its image URL is built from the
        // running server's base URL, so the check holds for whatever port the server got.
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("${server.baseUrl()}ownads-banner.png"))
        assertFalse(s[3].findViewById<View>(R.id.txtTitle).isShown) // the Appodeal stand-in holds no native ad

        // Tapping the first timeline row, "Morning Mix", plays it and opens its playlist, whose
        // title comes from the backend.
        s[0].findViewById<RecyclerView>(R.id.recentlyList).getChildAt(0).performClick()
        // A playlist row also shows the playlist screen.
        val title = { (screen(a) as? FragmentPlaylist)?.view?.findViewById<TextView>(R.id.title)?.text?.toString() }
        waitUntil { !title().isNullOrEmpty() }
        assertEquals("Morning Hits", title())

        // Returning to the first tab builds a new home screen, and its recently played section now
        // lists the tapped row.
        tabs(a)[0].root.performClick()
        idle()
        s = sections(a)
        waitUntil { rows(s[1]).isNotEmpty() }
        assertEquals(listOf("Morning Mix"), rows(s[1]))
        assertFalse(s[1].findViewById<View>(R.id.emptyView).isShown)
    }

    @Test
    fun nativeAdSectionNeedsAnAdAndAnAllowedUserType() {
        BALPlayer.appodealKey = "test-key"
        Appodeal.nativeAds.add(NativeAd("Ad title", "Ad text", "Open"))
        // commit() writes synchronously, so user_type is in place before start() reads it.
        prefs.edit().putString("user_type", "premium").commit()
        // A premium user gets no native ad even though Appodeal.nativeAds holds one.
        assertFalse(sections(start())[3].findViewById<View>(R.id.txtTitle).isShown)

        prefs.edit().putString("user_type", "guest").commit()
        // Each start() builds a new activity that reads the changed user_type, and the ad added
        // above is still in the list.
        val title = sections(start())[3].findViewById<TextView>(R.id.txtTitle)
        assertTrue(title.isShown)
        assertEquals("Ad title", title.text.toString())
    }

    @Test
    fun reviveSectionFollowsItsUserTypesAndFallsBackToANativeAd() {
        // The reply allows Revive ads only for guests and configures none; loadConfig below picks
        // it up.
        server.routes["GET /ownads"] = BackendServer.Route {
            BackendServer.Reply(200, """{"homeFallback": true, "nativeAdsUserTypes": {"revive": ["guest"]}, "reviveAds": []}""")
        }
        OwnAdsManager.loadConfig()
        prefs.edit().putString("user_type", "premium").commit()
        // For a premium user, who is not among the revive user types, the whole section is GONE
        // and not just empty.
        assertEquals(View.GONE, sections(start())[2].visibility)

        // An allowed user with no Revive ad for the provider gets the Appodeal native ad instead.
        BALPlayer.appodealKey = "test-key"
        Appodeal.nativeAds.add(NativeAd("Fallback ad", "Ad text", "Open"))
        prefs.edit().putString("user_type", "guest").commit()
        val revive = sections(start())[2]
        assertFalse(revive.findViewById<View>(R.id.webViewHtmlEmbeddingId).isShown)
        assertEquals("Fallback ad", revive.findViewById<TextView>(R.id.txtTitle).text.toString())
        assertTrue(revive.findViewById<View>(R.id.txtTitle).isShown)
    }

    @Test
    fun adSectionsStopWaitingForANativeAdOnceTheHomeScreenIsGone() {
        server.routes["GET /ownads"] = BackendServer.Route {
            BackendServer.Reply(200, """{"homeFallback": true, "reviveAds": []}""")
        }
        OwnAdsManager.loadConfig()
        BALPlayer.appodealKey = "test-key"
        val a = start()
        val s = sections(a)
        val revive = s[2] as ReviveSectionView
        val native = s[3] as NativeAdSectionView
        tabs(a)[3].root.performClick()
        idle()
        // The ad arrives only after the home screen has been replaced, and 5 s of looper time give
        // any wait still running time to find it, yet both sections must still hold no ad.
        Appodeal.nativeAds.add(NativeAd("Late ad", "Ad text", "Open"))
        idle(5000)
        assertNull(revive.nativeAd)
        assertNull(native.nativeAd)
    }

    @Test
    fun favoritesEmptyViewLeadsBackToTheFirstTab() {
        val a = start()
        val home = screen(a)
        // With no favorites stored, section 4 shows the favorites_empty text.
        val empty = sections(a)[4].findViewById<TextView>(R.id.emptyView)
        assertTrue(empty.isShown)
        assertEquals(app.getString(R.string.favorites_empty), empty.text.toString())

        empty.performClick()
        idle()
        assertTrue(screen(a) is HomeFragment)
        // assertNotSame shows that the tap built a new HomeFragment rather than reusing the old
        // one.
        assertNotSame(home, screen(a))
        assertTrue(tabs(a)[0].active())
    }

    @Test
    fun tabsFollowTheStoredOrderAndTheMixerNeedsTheUsersType() {
        // The stored tab list takes the place of BuildConfig.APPLICATION_TABS. MIXER is listed
        // only once user_type is premium, matching mixer_user_type, so with guest only News and
        // Home remain, in stored order.
        prefs.edit().putString("application_tabs", """["NEWS","MIXER","HOME"]""")
            .putString("mixer_user_type", "premium").putString("user_type", "guest").commit()
        var a = start()
        assertEquals(listOf("News", "Home"), titles(a))
        assertTrue(tabs(a)[0].active()) // the first tab is selected; NEWS has no screen
        assertNull(screen(a))

        prefs.edit().putString("user_type", "premium").commit()
        assertEquals(listOf("News", "Mixer", "Home"), titles(start()))

        // An empty stored value yields no tabs and no screen at all.
        prefs.edit().putString("application_tabs", "").commit()
        a = start()
        assertTrue(tabs(a).isEmpty())
        assertNull(screen(a))
    }
}
