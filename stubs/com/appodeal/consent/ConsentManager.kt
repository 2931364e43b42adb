// Stand-in for Appodeal's consent manager (not served here): consent is required until the user
// accepts its plain dialog form, or a test sets the status.
package com.appodeal.consent

import android.app.Activity
import android.app.AlertDialog
import android.content.Context

object ConsentManager {
    var status = ConsentStatus.Required

    /** Shows the form while consent is required; listener(null) once it is dismissed. */
    fun loadAndShowConsentFormIfRequired(activity: Activity, listener: (error: Exception?) -> Unit) {
        // Decided by the status field alone, while Appodeal first loads the consent status from
        // its service.
        if (status != ConsentStatus.Required) return listener(null)
        AlertDialog.Builder(activity).setTitle("Consent").setMessage("Allow personalised ads?").setCancelable(false)
            .setPositiveButton("Accept") { _, _ ->
                status = ConsentStatus.Obtained
                listener(null)
            }
            .setNegativeButton("Decline") { _, _ -> listener(null) }
            .show()
    }

    fun revoke(context: Context) {
        status = ConsentStatus.Required
    }
}
