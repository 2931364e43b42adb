/*
 * Shows a per-second countdown in a TextView while the close button stays hidden, then hides the
 * text and shows the button. The caller's coroutine is suspended until the countdown ends.
 */
package com.talvafen.panther.sdk.helpers

import android.widget.ImageView
import android.widget.TextView
import com.talvafen.panther.sdk.extensions.gone
import com.talvafen.panther.sdk.extensions.invisible
import com.talvafen.panther.sdk.extensions.visible
import kotlinx.coroutines.delay

internal class StartCountdownCoroutine(
    private val textView: TextView,
    private val imgCloseButton: ImageView,
    private val durationInSeconds: Int
) {
    suspend operator fun invoke() {
        textView.visible()
        imgCloseButton.invisible()
        // A duration of 3 shows 3, 2 and 1. A duration of zero or less skips the loop, so the
        // button appears at once.
        for (i in durationInSeconds downTo 1) {
            textView.text = i.toString()
            delay(1000L) // Wait for 1 second
        }
        // Hide the TextView after the countdown
        textView.gone()
        imgCloseButton.visible()
    }
}
