/*
 * Marker interface for ad players; it declares no members.
 */
package com.obleno.common

interface AdPlayer
