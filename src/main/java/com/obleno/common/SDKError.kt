/*
 * Groups the SDK's error codes; the class itself holds no state.
 */
package com.obleno.common

class SDKError {
    enum class SDKErrorCode { BAD_DATA_AFTER_SERIALIZATION, MALFORMED_URL, NETWORK_ERROR }
}
