/*
 * Serializes HeaderFieldsModel field by field in a fixed key order, nesting privacyRegulations as
 * an object with gdpr and ccpa. fromJson always throws.
 */
package com.obleno.datacollector.internal.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

/** Written by hand under the name Moshi's code generator gives; the header is only ever written. */
internal class HeaderFieldsModelJsonAdapter : JsonAdapter<HeaderFieldsModel>() {
    override fun fromJson(reader: JsonReader): HeaderFieldsModel =
        throw UnsupportedOperationException("HeaderFieldsModel is only written")

    override fun toJson(writer: JsonWriter, value: HeaderFieldsModel?) {
        // A null value throws NullPointerException, so callers pass only non-null headers.
        val header = value!!
        // Keys are written as literals, so renaming a model property leaves its JSON key
        // unchanged, and a new property is not written until a line is added here.
        writer.beginObject()
            .name("playerId").value(header.playerId)
            .name("limitAdTracking").value(header.limitAdTracking)
            .name("iswPlayerId").value(header.iswPlayerId)
            .name("installationId").value(header.installationId)
            .name("schemaVersion").value(header.schemaVersion)
            .name("clientVersion").value(header.clientVersion)
            .name("timestamp").value(header.timestamp)
            .name("privacyRegulations").beginObject()
            .name("gdpr").value(header.privacyRegulations.gdpr)
            .name("ccpa").value(header.privacyRegulations.ccpa)
            .endObject()
            .endObject()
    }
}
