/*
 * Global SDK configuration and entry point. The host app fills these properties from its build
 * values, then calls prepareBALSDK to persist the tab list and the first-session flag, then calls
 * startBALSDK to open the main screen. Other SDK code reads the options straight from this object,
 * and the string "null" is the build's marker for an unset value.
 */
package com.talvafen.panther.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import com.talvafen.commons.managers.BALSharedPreferencesManager
import com.talvafen.panther.sdk.commons.entities.CustomTabOptions
import com.talvafen.panther.sdk.commons.entities.TabBarOptions
import com.talvafen.panther.sdk.commons.entities.TabOptions
import java.util.Locale

/** The SDK's entry point and options; the app hands its build values in before [prepareBALSDK]. */
object BALPlayer {
    var versionCode = 0
    /**
     * Starts as the unset marker, so isAppodealEnabled stays false until a real key is assigned.
     */
    var appodealKey = "null"
    var googleAnalyticsEnabled = false
    var appTheme = ""
    var supportedLanguages: List<String> = emptyList()
    var applicationTabs: List<String> = emptyList()
    var numberOfOnboardingItems = 0
    var userCentricsSettingsId = "null"
    var downloadMoreNextTracksEnabled = false
    /** True while the app runs on Android Auto. */
    var isAndroidAutoAvailable = false

    var homeOptions: TabOptions? = null
    var newsOptions: TabOptions? = null
    var videosOptions: TabOptions? = null
    var vipCategoryOption: TabOptions? = null
    var concertsOptions: TabOptions? = null
    var customTabOneOptions: CustomTabOptions? = null
    var customTabTwoOptions: CustomTabOptions? = null
    var customTabThreeOptions: CustomTabOptions? = null

    /** The device language when the app supports it, else the app's first language. */
    fun getLanguageCode(): String? =
        supportedLanguages.firstOrNull { it == Locale.getDefault().language } ?: supportedLanguages.firstOrNull()

    fun isAppodealEnabled(): Boolean = appodealKey.isNotEmpty() && appodealKey != "null"

    fun isGoogleAnalyticsEnabled(): Boolean = googleAnalyticsEnabled

    /** Onboarding pages, numbered from 1. */
    fun getOnboardingItems(): List<Int> = (1..numberOfOnboardingItems).toList()

    /** A built-in tab's options; "" and "null" (the build's "unset") leave title or icon to the tab's default. */
    fun tabOptions(context: Context, title: String, iconName: String) =
        TabOptions(title.takeUnless { it.isEmpty() || it == "null" }, drawableId(context, iconName).takeIf { it != 0 })

    /** A custom tab from the build's map ("tab_title", "tab_icon"), or null when the build defines none. */
    fun customTabOptions(context: Context, options: Map<String, String>?) =
        options?.let { CustomTabOptions(it["tab_title"], drawableId(context, it["tab_icon"])) }

    /**
     * Returns 0 for a blank or "null" name, and also when getIdentifier finds no drawable with
     * that name.
     */
    private fun drawableId(context: Context, name: String?): Int =
        if (name.isNullOrEmpty() || name == "null") 0
        else context.resources.getIdentifier(name, "drawable", context.packageName)

    /** Stores what the SDK reads back: the tabs, and whether this is the app's first session. */
    fun prepareBALSDK() {
        val preferences = BALSharedPreferencesManager.getInstance()
        preferences.edit()
            .putString("application_tabs", Gson().toJson(applicationTabs.map { TabBarOptions.valueOf(it) }))
            .putBoolean("firstAppSession", !preferences.sp.contains("firstAppSession"))
            .apply()
    }

    /** Opens the SDK's main screen. */
    fun startBALSDK(activity: Activity) {
        activity.startActivity(Intent(activity, BALPlayerActivity::class.java))
    }

    fun storeDeeplinkURL(url: String) {
        // Saved asynchronously through apply under DEEPLINK_URL.
        BALSharedPreferencesManager.getInstance().edit().putString(DEEPLINK_URL, url).apply()
    }

    const val DEEPLINK_URL = "deeplink_url"
}
