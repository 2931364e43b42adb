/*
 * Checks that AppLifecycleObserver reports the app in the foreground while an activity is started,
 * and not once it has stopped and the process lifecycle delay has passed. The startup provider
 * runs the app's initializers, so the observer is registered before the activity starts.
 */
package com.talvafen.panther.sdk.helpers

import android.app.Activity
import androidx.startup.InitializationProvider
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

// Own sandbox: other tests leave the JVM-wide process lifecycle started.
@Config(instrumentedPackages = ["androidx.lifecycle"])
@RunWith(RobolectricTestRunner::class)
class ForegroundTrackingTest {
    // The app's start called init().
    @Test fun foregroundWhileAnActivityIsStarted() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.zaltevex.app.androidx-startup")
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        ShadowLooper.idleMainLooper()
        assertTrue(AppLifecycleObserver.isAppInForeground())
        activity.pause().stop()
        ShadowLooper.idleMainLooper(1, SECONDS) // stops 700 ms later
        assertFalse(AppLifecycleObserver.isAppInForeground())
        activity.destroy()
    }
}
