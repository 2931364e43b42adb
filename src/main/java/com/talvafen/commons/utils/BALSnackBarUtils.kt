/*
 * Displays a short message in a Snackbar placed on the activity's content root view.
 */
package com.talvafen.commons.utils

import android.app.Activity
import com.google.android.material.snackbar.Snackbar

object BALSnackBarUtils {
    /** Shows [message] in a short Snackbar at the bottom of [activity]'s content. */
    fun show(activity: Activity, message: String) {
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show()
    }
}
