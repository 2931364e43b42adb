/*
 * Marker type for ad-manager listeners; it declares no methods, so subtypes add the callbacks.
 */
package com.ad.core.adBaseManager

interface AdBaseManagerListener
