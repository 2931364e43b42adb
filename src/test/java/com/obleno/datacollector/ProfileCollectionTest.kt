/*
 * Checks the data collector's profile upload against a local BackendServer. It covers the upload
 * queued at app start and its headers mirrored in the JSON body. It also covers the false result,
 * with a logged error, for a null base URL, a disabled profile endpoint and a server error.
 */
package com.obleno.datacollector

import android.util.Log
import backend.BackendServer
import com.obleno.datacollector.config.*
import com.obleno.obfuscated.datacollector.ProfileCollector
import com.ad.core.waitFor
import com.talvafen.commons.api.BALApiClient
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ProfileCollectionTest {
    private val server = BackendServer.start(0).also { BALApiClient.baseUrl = it.baseUrl() }

    @After fun stop() = server.stop()

    /**
     * Header names match case-insensitively; the first match must carry exactly one value, or
     * single throws.
     */
    private fun BackendServer.Request.header(name: String) = headers().entries.first { it.key.equals(name, true) }.value.single()

    @Test fun programStartUploadsProfileAndDynamicData() {
        // The app's start queued the remote-config load: it runs when Main idles.
        waitFor { server.requests("/profile").isNotEmpty() && server.requests("/dynamic").isNotEmpty() }
        val profile = server.requests("/profile").first()
        assertEquals(listOf("00000000-0000-0000-0000-000000000000", "true", "UNKNOWN", "2", "application/json"),
            listOf("ListenerID", "LimitAdTracking", "PlayerID", "SchemaVersion", "Content-Type").map { profile.header(it) })
        val body = JSONObject(profile.text())
        val header = body.getJSONObject("header") // same values, the body's names
        // Each header equals the body field in the same place: ListenerID as playerId, PlayerID as
        // iswPlayerId, and InstallationID and Timestamp under their own names; values are compared
        // as text.
        assertEquals(listOf("ListenerID", "PlayerID", "InstallationID", "Timestamp").map { profile.header(it) },
            listOf("playerId", "iswPlayerId", "installationId", "timestamp").map { header.get(it).toString() })
        assertEquals(profile.header("CCPAConsentValue"), header.getJSONObject("privacyRegulations").getString("ccpa"))
        assertTrue(body.has("packageName") && body.has("battery") && body.has("sensors") && !body.has("protoStructure"))
        // The dynamic upload carries the same installation id as the profile call.
        assertEquals(profile.header("InstallationID"), JSONObject(server.requests("/dynamic")[0].text()).getString("installationId"))
    }

    @Test fun nullBaseUrlDisabledProfileAndFailedUploadReportFalse() {
        val collector = ProfileCollector()
        val results = mutableListOf<Boolean>()
        fun errors() = ShadowLog.getLogsForTag("DataCollector").filter { it.type == Log.ERROR }.map { it.msg }
        // A null base URL with the profile enabled: the call reports false and logs MALFORMED_URL.
        collector.applyConfig(ConfigDataCollector(true, null, ConfigEndpoints(ConfigProfile(enabled = true))))
        collector.makeProfileCall { results += it }
        collector.applyConfig(ConfigDataCollector(true, server.baseUrl())) // profile disabled by default
        collector.makeProfileCall { results += it }
        assertEquals(listOf(false, false), results)
        assertEquals(1, errors().count { it == "profile upload failed: MALFORMED_URL" }) // not the disabled one

        // A 500 reply makes the upload fail as NETWORK_ERROR; the result arrives asynchronously,
        // hence the wait for a third result.
        server.routes["POST /profile"] = BackendServer.Route { BackendServer.Reply(500, "{}") }
        collector.applyConfig(ConfigDataCollector(true, server.baseUrl(), ConfigEndpoints(ConfigProfile(enabled = true))))
        collector.makeProfileCall { results += it }
        waitFor { results.size == 3 }
        assertFalse(results[2])
        assertTrue(errors().contains("profile upload failed: NETWORK_ERROR"))
    }
}
