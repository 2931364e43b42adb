package com.obleno.obfuscated.datacollector

import com.ad.core.utils.phone.URLDataTask
import com.obleno.common.SDKError
import com.obleno.common.Utils
import com.obleno.datacollector.DataCollectorManager

// Posts the serialized dynamic data, or reports a serialization failure to the callback.
internal class DynamicUploadCallback(val context: UploadContext) : Function3<Boolean, Map<String, String>, ByteArray, Unit> {

    override fun invoke(success: Boolean, headers : Map<String, String>, body : ByteArray) {
        if (success) {
            // The path is appended with no separator, so baseUrl.element must already end with
            // one. The response handler gets this callback so it can reach the shared upload
            // context.
            URLDataTask(
                    context.baseUrl.element + "dynamic",
                    Utils.HttpMethodEnum.POST,
                    headers,
                    body,
                    60000
            ).execute(DynamicUploadResponse(this))
        } else {
            DataCollectorManager.analyticsLogError(SDKError.SDKErrorCode.BAD_DATA_AFTER_SERIALIZATION, "dynamic")
            // Nothing is posted when serialization fails; the caller only learns of it through
            // false.
            context.callback(false)
        }

    }
}
