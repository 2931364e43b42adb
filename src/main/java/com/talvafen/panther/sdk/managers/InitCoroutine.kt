package com.talvafen.panther.sdk.managers

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.talvafen.panther.sdk.feature.permissions.PermissionsNavigator
import kotlinx.coroutines.delay

/**
 * Waits briefly, then launches the age verification permission flow.
 */
internal class InitCoroutine(
    private val activity: Activity,
    private val onFinish: () -> Unit
) {
    suspend operator fun invoke() {
        delay(300) // Wait for 0.3 seconds
        // The activity must be a FragmentActivity, or the cast throws.
        PermissionsNavigator.launchAgeVerificationPermission(
            activity as FragmentActivity,
            onFinish
        )
    }
}
