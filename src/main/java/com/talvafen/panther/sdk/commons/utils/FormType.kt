/*
 * Selects the variant of the user-data form; profile edit is the only one.
 */
package com.talvafen.panther.sdk.commons.utils

/** The variant of the shared user-data form. */
enum class FormType {
    PROFILE_EDIT
}
