/*
 * Builds the SDK's alert dialogs: a configurable message dialog, the config-driven store-update
 * dialog and a generic error dialog. Each one is built with AlertDialog.Builder and shown at once,
 * and callers learn that it closed only through the callbacks they pass in.
 */
package com.talvafen.commons.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import com.talvafen.commons.R
import com.talvafen.panther.sdk.feature.config.AndroidConfig

object BALDialogUtils {
    /** A message dialog: the primary button (default "Cancel") closes it, the secondary one confirms. */
    fun showDialog(
        context: Context,
        title: String,
        message: String,
        primaryBtnTitle: String? = null,
        primaryAction: (() -> Unit)? = null,
        iconRes: Int? = null,
        secondaryBtnTitle: String? = null,
        showPrimaryBtn: Boolean = true,
        cancelable: Boolean = true,
        dismissAction: (() -> Unit)? = null,
        customView: View? = null,
        confirmAction: (() -> Unit)? = null
    ) {
        AlertDialog.Builder(context).apply {
            setTitle(title)
            setMessage(message)
            setCancelable(cancelable)
            iconRes?.let { setIcon(it) }
            customView?.let { setView(it) }
            if (showPrimaryBtn) {
                // The primary button is the negative one, so the dialog closes after primaryAction
                // runs. Without a title it uses the platform's localized Cancel text.
                setNegativeButton(primaryBtnTitle ?: context.getString(android.R.string.cancel)) { _, _ -> primaryAction?.invoke() }
            }
            // The confirm button appears only when a secondary title is given; confirmAction alone
            // adds no button.
            secondaryBtnTitle?.let { setPositiveButton(it) { _, _ -> confirmAction?.invoke() } }
            // Runs on every close: after either button, on back, or on an outside touch when
            // cancelable.
            setOnDismissListener { dismissAction?.invoke() }
        }.show()
    }

    /** The config's update dialog: "Update" opens the store and keeps it open; only an optional one can be closed. onDone runs on close. */
    fun showForceUpdateDialog(activity: Activity, androidConfig: AndroidConfig, onDone: () -> Unit) {
        val updateDialog = androidConfig.updateDialog
        // A missing update section and a null forceUpdate both count as forced; only an explicit
        // false makes the dialog optional.
        val forced = updateDialog?.forceUpdate != false
        val dialog = AlertDialog.Builder(activity)
            .setTitle(updateDialog?.title)
            .setMessage(updateDialog?.message)
            .setCancelable(!forced)
            .setPositiveButton(R.string.bal_update_now, null)
            .apply { if (!forced) setNegativeButton(R.string.bal_update_later, null) }
            .setOnDismissListener { onDone() }
            .show()
        // Replacing the click listener after show() keeps the dialog open when Update is tapped,
        // because the builder's listener would dismiss it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(updateDialog?.storeUrl)))
        }
    }

    /**
     * Shows the generic error message; onDismiss runs however the dialog closes.
     */
    fun showDefaultErrorDialog(context: Context, onDismiss: () -> Unit) {
        AlertDialog.Builder(context)
            .setMessage(R.string.somethingWentWrong)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { onDismiss() }
            .show()
    }
}
