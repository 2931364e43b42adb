/*
 * Tab identifiers, plus the title and icon overrides that BALPlayer builds for built-in and custom
 * tabs.
 */
package com.talvafen.panther.sdk.commons.entities

/** The main screen's tabs; the app lists them by name and BALPlayer stores them under "application_tabs". */
enum class TabBarOptions {
    /**
     * Names must match the strings in BALPlayer.applicationTabs exactly, because valueOf parses
     * them.
     */
    NONE, CUSTOM_ONE, CUSTOM_TWO, CUSTOM_THREE, NEWS, HOME, VIP, SEARCH, CONCERTS, VIDEO, FOR_ME, MIXER, PDF
}

/** Title and icon of a built-in tab; null means the tab's default. */
data class TabOptions(val tabTitle: String?, val tabIcon: Int?)

/** Title and icon of an app-defined tab; icon 0 shows none. */
data class CustomTabOptions(val tabTitle: String?, val tabIcon: Int)
