// Stand-in for Firebase Crashlytics (not served here): non-fatal reports go to the log (Timber tag "Crashlytics").
package com.google.firebase.crashlytics

import timber.log.Timber

class FirebaseCrashlytics private constructor() {
    fun recordException(throwable: Throwable) {
        Timber.tag("Crashlytics").w(throwable)
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
