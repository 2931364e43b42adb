/*
 * Common header of the upload bodies: player and install ids, the ad-tracking flag, schema and
 * client versions, a timestamp and the privacy values.
 */
package com.obleno.datacollector.internal.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HeaderFieldsModel(
    val playerId: String,
    val limitAdTracking: Boolean,
    val iswPlayerId: String,
    val installationId: String,
    val schemaVersion: Int,
    val clientVersion: String,
    val timestamp: Long,
    val privacyRegulations: PrivacyRegulationsModel
)
