/*
 * Holds the app context that other code reads, and derives the app's visible label from it, or an
 * empty string without a context.
 */
package com.ad.core

import android.content.Context

/** SDK-wide holder of the app context (set when the data collector starts) and the app's label. */
object AdSDK {
    var applicationContext: Context? = null

    val applicationName: String
        get() = applicationContext?.let { it.applicationInfo.loadLabel(it.packageManager).toString() }.orEmpty()
}
