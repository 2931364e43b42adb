/*
 * Posts the prepared headers and body to the wrapped ProfileAdvertisingCallback's base URL with
 * profile appended, using a timeout of 60_000. When preparation failed, it logs
 * BAD_DATA_AFTER_SERIALIZATION and reports false through that callback's completionBlock.
 */
package com.obleno.obfuscated.datacollector

import com.ad.core.utils.phone.URLDataTask
import com.obleno.common.SDKError
import com.obleno.common.Utils
import com.obleno.datacollector.DataCollectorManager

internal class ProfileSendCallback(val callback: ProfileAdvertisingCallback) : (Boolean, Map<String, String>, ByteArray) -> Unit {
    override fun invoke(success: Boolean, headers: Map<String, String>, body: ByteArray) {
        if (success) {
            URLDataTask(url = "${callback.baseUrlRef.element}profile", httpMethod = Utils.HttpMethodEnum.POST, headers = headers, httpBody = body, timeout = 60_000).execute(UploadResultListener(this))
        } else {
            DataCollectorManager.analyticsLogError(SDKError.SDKErrorCode.BAD_DATA_AFTER_SERIALIZATION, "profile")
            callback.completionBlock(false)
        }

    }
}
