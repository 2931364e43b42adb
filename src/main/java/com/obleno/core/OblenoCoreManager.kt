/*
 * Every getter returns a constant: unset GDPR consent, an unset CCPA config and no player id.
 */
package com.obleno.core

/** The core SDK's consent state and player id. Nothing in the app sets them, so they stay unset. */
object OblenoCoreManager {
    /**
     * rawValue is the wire form of the consent, kept separate from the constant's name.
     */
    enum class GDPRConsent(val rawValue: String) { NOT_SET("-1") }

    // The IAB US privacy string for "CCPA does not apply".
    enum class CCPAConfig(private val value: String) {
        NOT_SET("1---");

        fun stringValue() = value
    }

    fun getGdprConsent() = GDPRConsent.NOT_SET

    fun getCcpaConfig() = CCPAConfig.NOT_SET

    fun getPlayerId(): String? = null
}
