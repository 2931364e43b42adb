/*
 * Reports whether the device has a usable network by reading the active network's capabilities
 * from the system ConnectivityManager.
 */
package com.talvafen.commons.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object BALConnectivityUtils {
    /** True when the active network is Wi-Fi, cellular or Ethernet. */
    fun isInternetAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
        // No active network, or no capabilities for it, counts as offline.
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) ?: return false
        // A network offering none of these three transports also yields false.
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }
}
