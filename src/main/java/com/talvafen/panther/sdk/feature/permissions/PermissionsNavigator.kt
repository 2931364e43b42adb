/*
 * Gives the ad flow one entry point for its age step; onFinish runs synchronously, on the caller's
 * thread, before the call returns.
 */
package com.talvafen.panther.sdk.feature.permissions

import androidx.fragment.app.FragmentActivity

object PermissionsNavigator {
    /** The age-verification step before ads; the app configures no age check, so the flow goes on at once. */
    fun launchAgeVerificationPermission(activity: FragmentActivity, onFinish: () -> Unit) = onFinish()
}
