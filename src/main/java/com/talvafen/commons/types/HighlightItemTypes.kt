/*
 * Enumerates highlight kinds, each carrying its type string.
 */
package com.talvafen.commons.types

/** Kinds of highlighted items; [type] is the playback mode string. */
enum class HighlightItemTypes(val type: String) {
    LIVESTREAM("livestream")
}
