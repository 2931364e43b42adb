/*
 * Application base for the host app: on create it initializes the preferences manager, then the
 * lifecycle observer, then the data collector.
 */
package com.talvafen.panther.sdk

import android.app.Activity
import android.app.Application
import com.talvafen.commons.managers.BALSharedPreferencesManager
import com.talvafen.panther.sdk.helpers.AppLifecycleObserver

open class BALPlayerApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Runs first because BALPlayer and other SDK code call
        // BALSharedPreferencesManager.getInstance.
        BALSharedPreferencesManager.init(this)
        AppLifecycleObserver.init()
        com.obleno.datacollector.DataCollectorManager.initialize(this)
    }

    companion object {
        /** The SDK's main activity while it exists. */
        var balPlayerActivity: Activity? = null
    }
}
