/*
 * Turns a request result into the boolean that the dynamic upload's caller expects, reached
 * through the upload context held by DynamicUploadCallback.
 */
package com.obleno.obfuscated.datacollector

import com.ad.core.utils.phone.ResultIO
import com.obleno.common.SDKError
import com.obleno.datacollector.DataCollectorManager

// The dynamic POST's outcome: a failure is logged, and either way the upload context's callback learns it.
internal class DynamicUploadResponse(val callback: DynamicUploadCallback) : (ResultIO<String, Exception>) -> Unit {
    override fun invoke(result: ResultIO<String, Exception>) {
        if (result.failure != null) {
            DataCollectorManager.analyticsLogError(SDKError.SDKErrorCode.NETWORK_ERROR, "dynamic")
        }
        // Logging happens before this call, so the log line always comes before any reaction to
        // false.
        callback.context.callback(result.failure == null)
    }
}
