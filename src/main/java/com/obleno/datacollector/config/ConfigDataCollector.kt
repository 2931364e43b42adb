/*
 * Holds the data collector's remote settings: the on switch, the base URL and the per-endpoint
 * settings, all defaulted so a no-arg instance exists.
 */
package com.obleno.datacollector.config

/** The data collector's module of the remote config; the defaults keep every upload off. */
class ConfigDataCollector(
    val enabled: Boolean = false,
    val baseURL: String? = null,
    val endpoints: ConfigEndpoints = ConfigEndpoints()
)

class ConfigEndpoints(val profile: ConfigProfile = ConfigProfile())
