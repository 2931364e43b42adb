/*
 * The profile endpoint's settings: an on switch and the body format, which default to off and
 * JSON.
 */
package com.obleno.datacollector.config

class ConfigProfile(val enabled: Boolean = false, val dataFormat: DataFormatEnum = DataFormatEnum.JSON)
