/*
 * Splash activity that the app extends. Before the base context is attached, it copies BuildConfig
 * values into BALPlayer's settings. On create it shows activity_main and then calls configureView
 * for subclasses. The copy has to stay ahead of super.attachBaseContext.
 */
package com.zaltevex.app

import android.content.Context
import android.os.Bundle
import com.talvafen.panther.sdk.BALBranchActivity
import com.talvafen.panther.sdk.BALPlayer

/** The app's splash: shows the splash layout and hands the app's build values to the SDK. */
open class BaseSplashActivity : BALBranchActivity() {

    override fun attachBaseContext(newBase: Context?) {
        // The SDK reads these from its first step on (the language in attachBaseContext).
        newBase?.let { handBuildConfig(it) }
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        configureView()
    }

    /**
     * Runs after setContentView, so overrides can look up views in activity_main; the default does
     * nothing.
     */
    open fun configureView() {}

    private fun handBuildConfig(context: Context) = with(BALPlayer) {
        versionCode = BuildConfig.VERSION_CODE
        appodealKey = BuildConfig.APPODEAL_KEY
        googleAnalyticsEnabled = BuildConfig.ENABLE_GOOGLE_ANALYTICS
        appTheme = BuildConfig.APP_THEME
        supportedLanguages = BuildConfig.SUPPORT_LANGUAGE
        applicationTabs = BuildConfig.APPLICATION_TABS
        numberOfOnboardingItems = BuildConfig.NUMBER_OF_ON_BOARDING_ITEMS
        userCentricsSettingsId = BuildConfig.USER_CENTRICS_SETTINGS_ID
        downloadMoreNextTracksEnabled = BuildConfig.ENABLE_DOWNLOAD_MORE_NEXT_TRACKS
        homeOptions = tabOptions(context, BuildConfig.HOME_TAB_TITLE, BuildConfig.HOME_TAB_ICON)
        newsOptions = tabOptions(context, BuildConfig.NEWS_TAB_TITLE, BuildConfig.NEWS_TAB_ICON)
        videosOptions = tabOptions(context, BuildConfig.VIDEOS_TAB_TITLE, BuildConfig.VIDEOS_TAB_ICON)
        vipCategoryOption = tabOptions(context, BuildConfig.VIP_TAB_TITLE, "")
        concertsOptions = tabOptions(context, BuildConfig.CONCERTS_TAB_TITLE, "")
        // getOrNull gives null past the array's end: with one configured entry, custom tabs two
        // and three are built from null.
        customTabOneOptions = customTabOptions(context, BuildConfig.CUSTOM_TABS_OPTIONS.getOrNull(0))
        customTabTwoOptions = customTabOptions(context, BuildConfig.CUSTOM_TABS_OPTIONS.getOrNull(1))
        customTabThreeOptions = customTabOptions(context, BuildConfig.CUSTOM_TABS_OPTIONS.getOrNull(2))
    }
}
