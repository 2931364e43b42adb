/*
 * A RecyclerView decoration that adds a fixed gap above every row except the first.
 */
package com.talvafen.commons.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Puts [spacePx] between the rows of a vertical list. */
class VerticalSpaceItemDecoration(private val spacePx: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Position 0, and views without an adapter position (NO_POSITION, -1), get no gap.
        if (parent.getChildAdapterPosition(view) > 0) outRect.top = spacePx
    }

    fun applyDecorationOnce(recyclerView: RecyclerView) {
        // Adds nothing when this same instance is already attached, so repeated setup does not
        // stack gaps.
        for (i in 0 until recyclerView.itemDecorationCount) {
            if (recyclerView.getItemDecorationAt(i) === this) return
        }
        recyclerView.addItemDecoration(this)
    }
}
