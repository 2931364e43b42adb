/*
 * Kinds of remote-config event; ZCManager sends only CONFIG_LOADED.
 */
package com.obleno.core.zc

enum class ZCEventType { CONFIG_LOADED }
