/*
 * Persists the recently played list as a JSON array under one preference key; adding an item moves
 * it to the front.
 */
package com.talvafen.panther.sdk.commons.utils

import android.content.Context
import com.google.gson.Gson
import com.talvafen.commons.api.pojo.response.timeline.DisplayHighlight
import com.talvafen.commons.api.pojo.response.timeline.Section
import com.talvafen.commons.managers.BALSharedPreferencesManager

/** The recently played items, newest first, kept as JSON in the preferences. */
object BALRecentlyPlayedUtils {
    private const val KEY = "recently_played"

    fun getRecentlyPlayedItems(context: Context, timeLine: Section?): ArrayList<DisplayHighlight> {
        // An unset key yields "[]", so the first read returns an empty list.
        val json = BALSharedPreferencesManager.getString(KEY, "[]")
        return ArrayList(Gson().fromJson(json, Array<DisplayHighlight>::class.java).toList())
    }

    fun addRecentlyPlayedItem(context: Context, item: DisplayHighlight) {
        // Drops any entry with the same albumId before prepending, so [A, B, C] plus B becomes [B,
        // A, C]. The list has no size cap.
        val items = listOf(item) + getRecentlyPlayedItems(context, null).filter { it.albumId != item.albumId }
        BALSharedPreferencesManager.instance.edit().putString(KEY, Gson().toJson(items)).apply()
    }
}
