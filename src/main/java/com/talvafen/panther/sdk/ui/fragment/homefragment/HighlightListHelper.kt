/*
 * Orders a timeline section's highlight items for display.
 */
package com.talvafen.panther.sdk.ui.fragment.homefragment

import android.content.Context
import com.talvafen.commons.api.pojo.response.timeline.DisplayHighlight
import com.talvafen.commons.api.pojo.response.timeline.Section

/**
 * sortedBy is stable, so items with equal positions keep their incoming order; the result is a new
 * list and the input is left untouched.
 */
object HighlightListHelper {
    /** The section's items in their display order ([DisplayHighlight.position]). */
    fun sortHighlights(context: Context, items: List<DisplayHighlight>, timeLine: Section?): ArrayList<DisplayHighlight> =
        ArrayList(items.sortedBy { it.position })
}
