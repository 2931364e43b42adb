/*
 * Pairs the shared base-URL holder with the caller's result callback for one upload.
 */
package com.obleno.obfuscated.datacollector

import kotlin.jvm.internal.Ref

internal class UploadContext(val baseUrl: Ref.ObjectRef<String>, val callback: (Boolean) -> Unit)
