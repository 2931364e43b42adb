/*
 * Maps the profile request's result to the completion block, reached through ProfileSendCallback
 * and then the ProfileAdvertisingCallback it holds.
 */
package com.obleno.obfuscated.datacollector

import com.ad.core.utils.phone.ResultIO
import com.obleno.common.SDKError
import com.obleno.datacollector.DataCollectorManager

// The profile POST's outcome: a failure is logged, and either way the completion learns it.
internal class UploadResultListener(val sendCallback: ProfileSendCallback) : (ResultIO<String, Exception>) -> Unit {
    override fun invoke(result: ResultIO<String, Exception>) {
        if (result.failure != null) {
            DataCollectorManager.analyticsLogError(SDKError.SDKErrorCode.NETWORK_ERROR, "profile")
        }
        // The block gets true only when the result has no failure, so any failed request reports
        // false after it is logged.
        sendCallback.callback.completionBlock(result.failure == null)
    }
}
