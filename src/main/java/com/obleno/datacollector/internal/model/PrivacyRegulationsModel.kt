/*
 * Privacy values carried in the upload header: the GDPR consent and the CCPA string.
 */
package com.obleno.datacollector.internal.model

data class PrivacyRegulationsModel(val gdpr: String, val ccpa: String)
