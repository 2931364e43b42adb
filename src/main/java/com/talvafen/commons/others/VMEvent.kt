/*
 * Wraps a value so the first read of contentIfNotHandled returns it and every later read returns
 * null.
 */
package com.talvafen.commons.others

/** A view model's one-shot event: its content is handed out once. */
class VMEvent(private val content: Any?) {
    private var handled = false

    val contentIfNotHandled: Any?
        get() = if (handled) null else content.also { handled = true }
}
