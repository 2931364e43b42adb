/*
 * saveContentToDB turns the album's fields into Gson JSON stored under the id's decimal text.
 * deleteContentDB removes that key, and isContentStored checks for it. Each call looks up the same
 * preferences file through store, and apply updates the in-memory copy at once and writes to disk
 * later.
 */
package com.talvafen.panther.sdk.feature.offline

import android.content.Context
import com.google.gson.Gson
import com.talvafen.commons.db.Album

/** The albums stored for offline use, one JSON entry per album id in a private preferences file. */
object OfflineUtils {
    private class OfflineContent(
        val id: Int, val name: String, val coverUrl: String, val subtitle: String, val subtitle2: String?,
        val type: String, val album: Album, val extra: String?
    )

    private val gson = Gson()

    private fun store(context: Context) = context.getSharedPreferences("bal_offline_content", Context.MODE_PRIVATE)

    fun saveContentToDB(
        context: Context, id: Int, name: String, coverUrl: String, subtitle: String, subtitle2: String?,
        type: String, album: Album, extra: String?
    ) {
        val content = OfflineContent(id, name, coverUrl, subtitle, subtitle2, type, album, extra)
        /**
         * A second save with the same id replaces the first, so id 42 always maps to the single
         * key "42".
         */
        store(context).edit().putString(id.toString(), gson.toJson(content)).apply()
    }

    fun deleteContentDB(context: Context, id: Int) {
        store(context).edit().remove(id.toString()).apply()
    }

    fun isContentStored(context: Context, id: Int): Boolean = store(context).contains(id.toString())
}
