/*
 * Flags the radio track now on air from each track's signed time offset.
 */
package com.talvafen.commons.utils

import com.talvafen.commons.api.pojo.response.playlistdetail.TrackListItem

/** Radio schedule: each track's start_time_display is the time (ms) since its scheduled start, negative while still to come. */
object TrackTimeCalculator {
    /** Marks as current the track on air: the one started most recently (smallest offset that is not negative). */
    fun updateLiveSong(list: List<TrackListItem>?): List<TrackListItem> {
        val tracks = list ?: emptyList()
        // Tracks with a null offset are skipped. Offsets -3000, 120000 and 5000 pick 5000, the
        // track that started most recently.
        val live = tracks.filter { (it.start_time_display ?: -1) >= 0 }.minByOrNull { it.start_time_display!! }
        // Resets every other track, so at most one track ends up current.
        tracks.forEach { it.isCurrentSong = it === live }
        return tracks
    }
}
