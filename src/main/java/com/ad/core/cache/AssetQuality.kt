/*
 * Asset quality levels, HIGH or LOW, in the cache package.
 */
package com.ad.core.cache

enum class AssetQuality { HIGH, LOW }
