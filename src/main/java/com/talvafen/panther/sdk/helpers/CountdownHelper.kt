/*
 * Runs the countdown by invoking a new StartCountdownCoroutine; the caller resumes once that
 * invocation returns.
 */
package com.talvafen.panther.sdk.helpers

import android.widget.ImageView
import android.widget.TextView

object CountdownHelper {
    /** Counts down in the text view, then shows the close button. */
    suspend fun startCountdown(textView: TextView, imgCloseButton: ImageView, durationInSeconds: Int) =
        StartCountdownCoroutine(textView, imgCloseButton, durationInSeconds)()
}
