/*
 * Runs the consent step before the app continues and stores the outcome in shared preferences.
 * setupConsentForm picks the provider, and every path ends in onDone. Answers from both providers
 * become one ConsentStatus, stored under consent_status.
 */
package com.talvafen.panther.sdk.managers

import android.app.Activity
import com.appodeal.consent.ConsentStatus
import com.talvafen.commons.managers.BALSharedPreferencesManager
import com.talvafen.panther.sdk.BALBranchActivity
import com.talvafen.panther.sdk.BALPlayer
import com.usercentrics.sdk.UsercentricsBanner
import com.usercentrics.sdk.UsercentricsDisposableEvent
import com.usercentrics.sdk.UsercentricsEvent
import com.usercentrics.sdk.UsercentricsServiceConsent

/** The consent step: Usercentrics when the app has a settings id, else Appodeal's consent when ads are on. */
object ConsentAppManager {

    fun setupConsentForm(activity: Activity, onDone: () -> Unit) {
        when {
            // This branch requires the activity to be a BALBranchActivity; any other activity
            // makes the cast below throw ClassCastException.
            isUserCentricsEnabled() -> {
                // The first layer answers through BALBranchActivity's own callback; the consent
                // event tells this step that the user answered.
                lateinit var event: UsercentricsDisposableEvent
                // The handler disposes its own subscription first, so only the first consent
                // update after this call runs onDone.
                event = UsercentricsEvent.onConsentUpdated { consents ->
                    event.dispose()
                    storeConsentStatus(consents)
                    onDone()
                }
                (activity as BALBranchActivity).showFirstLayer()
            }
            // Error and dismissal both call onDone, so a failed form never blocks start-up.
            BALAppodealManager.isAdEnabled ->
                BALAppodealManager.loadAndShowConsent(activity, dismissed = onDone, onError = onDone)
            else -> onDone()
        }
    }

    fun showUserCentricsForSettings(activity: Activity, callback: () -> Unit) {
        UsercentricsBanner(activity = activity, settings = null).showFirstLayer { response ->
            response?.let { storeConsentStatus(it.consents) }
            callback()
        }
    }

    /** Any accepted service counts as consent obtained. */
    private fun storeConsentStatus(consents: List<UsercentricsServiceConsent>) =
        storeConsentStatus(if (consents.any { it.status }) ConsentStatus.Obtained else ConsentStatus.Required)

    /** Stored as statusName: that is what the start flow compares with. */
    internal fun storeConsentStatus(status: ConsentStatus) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        // Example for the list overload: statuses false and true store Obtained, while all false
        // or none store Required.
        BALSharedPreferencesManager.getInstance().edit().putString("consent_status", status.statusName).apply()
    }

    /**
     * The literal text null also counts as having no settings id.
     */
    private fun isUserCentricsEnabled() =
        BALPlayer.userCentricsSettingsId.isNotEmpty() && BALPlayer.userCentricsSettingsId != "null"
}
