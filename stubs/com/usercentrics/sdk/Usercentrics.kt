// Stand-in for the Usercentrics SDK (not served here): the first layer is a plain dialog whose
// accept/deny answer goes to the banner's callback and to the consent-updated listeners.
package com.usercentrics.sdk

import android.app.Activity
import android.app.AlertDialog

class BannerSettings

enum class PopupPosition { TOP, CENTER, BOTTOM }

sealed class UsercentricsLayout {
    class Popup(val position: PopupPosition) : UsercentricsLayout()
}

class UsercentricsServiceConsent(val templateId: String, val status: Boolean)

enum class UsercentricsUserInteraction { ACCEPT_ALL, DENY_ALL }

class UsercentricsConsentUserResponse(
    val consents: List<UsercentricsServiceConsent>,
    val userInteraction: UsercentricsUserInteraction,
    val controllerId: String
)

/**
 * settings is never read here, unlike Usercentrics, which styles the banner from it.
 */
class UsercentricsBanner(private val activity: Activity, private val settings: BannerSettings?) {
    fun showFirstLayer(callback: (UsercentricsConsentUserResponse?) -> Unit) {
        fun answer(accepted: Boolean) {
            // Always a single consent with template id "ads", while Usercentrics lists one for
            // each configured service.
            val consents = listOf(UsercentricsServiceConsent("ads", accepted))
            val interaction = if (accepted) UsercentricsUserInteraction.ACCEPT_ALL else UsercentricsUserInteraction.DENY_ALL
            callback(UsercentricsConsentUserResponse(consents, interaction, "local"))
            UsercentricsEvent.consentUpdated(consents)
        }
        AlertDialog.Builder(activity).setTitle("Privacy settings")
            .setMessage("We use services for ads and analytics.").setCancelable(false)
            .setPositiveButton("Accept all") { _, _ -> answer(true) }
            .setNegativeButton("Deny") { _, _ -> answer(false) }
            .show()
    }
}

class UsercentricsDisposableEvent(private val onDispose: () -> Unit) {
    fun dispose() = onDispose()
}

object UsercentricsEvent {
    private val listeners = mutableListOf<(List<UsercentricsServiceConsent>) -> Unit>()

    fun onConsentUpdated(callback: (List<UsercentricsServiceConsent>) -> Unit): UsercentricsDisposableEvent {
        listeners += callback
        return UsercentricsDisposableEvent { listeners -= callback }
    }

    internal fun consentUpdated(consents: List<UsercentricsServiceConsent>) = listeners.toList().forEach { it(consents) }
}
