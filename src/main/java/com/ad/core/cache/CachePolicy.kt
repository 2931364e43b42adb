/*
 * Cache policy choices; ASSETS is the only one defined.
 */
package com.ad.core.cache

enum class CachePolicy { ASSETS }
