/*
 * Bridges the advertising-id lookup to the profile build. It forwards the id, the tracking flag
 * and the profile's configured format, and wraps itself in ProfileSendCallback so that later steps
 * can reach the base URL and the completion.
 */
package com.obleno.obfuscated.datacollector

import kotlin.jvm.internal.Ref

// Receives the advertising id and flag, then builds the profile headers and body for ProfileSendCallback.
internal class ProfileAdvertisingCallback(
    val baseUrlRef: Ref.ObjectRef<String>,
    val collector: ProfileCollector,
    val completionBlock: (Boolean) -> Unit
) : (String?, Boolean) -> Unit {
    override fun invoke(listenerId: String?, limitAdTracking: Boolean) {
        ProfileCollector.constructHeadersAndBodyTask(listenerId, limitAdTracking, collector.zcConfigProfile.dataFormat, ProfileSendCallback(this))
    }
}
