/*
 * Common contract of ad managers: a listener can be set and the current ad skipped.
 */
package com.ad.core.adBaseManager

interface AdBaseManager {
    fun setListener(listener: AdBaseManagerListener)

    fun skipAd()
}
