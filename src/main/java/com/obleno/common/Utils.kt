/*
 * Shared helpers: the HTTP method names that URLDataTask sends, and the app's version as read
 * through BuildConfig or the package manager.
 */
package com.obleno.common

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

object Utils {
    /**
     * Constant names are sent verbatim as the request method, so they must stay valid HTTP verbs.
     */
    enum class HttpMethodEnum { POST }

    /** VERSION_NAME of the named BuildConfig class, or null when that class isn't there. */
    fun getBuildVersionName(buildConfigFqcn: String): String? =
        runCatching { Class.forName(buildConfigFqcn).getField("VERSION_NAME").get(null) as? String }.getOrNull()

    fun getPackageVersionName(context: Context): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName

    /**
     * Uses the long version code on newer platforms and the int one on older platforms.
     */
    fun getPackageVersionCode(context: Context): Long =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
}
