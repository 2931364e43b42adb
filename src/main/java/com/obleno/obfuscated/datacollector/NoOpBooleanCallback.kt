/*
 * Boolean completion callback that discards the result, for fire-and-forget calls.
 */
package com.obleno.obfuscated.datacollector

internal object NoOpBooleanCallback : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        // no op
    }
}
