/*
 * Thin wrappers that write debug and error lines to the Android log under the caller's tag.
 */
package com.obleno.common.log

import android.util.Log

object DefaultLogger {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
