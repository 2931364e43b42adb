package com.talvafen.panther.sdk.helpers

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

/**
 * Observes application lifecycle changes and tracks the foreground state.
 */
object AppLifecycleObserver : DefaultLifecycleObserver {

    /**
     * Stays false until init() registers the observer and the process first reaches STARTED.
     */
    private var foreground = false

    /**
     * Registers this observer with the process lifecycle.
     */
    fun init() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /**
     * Returns true if the application is considered foreground.
     */
    fun isAppInForeground(): Boolean = foreground

    /**
     * Process-level events fire once for the whole app, not for each activity.
     */
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        foreground = true
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        foreground = false
    }
}
