/*
 * Stateless check; the types compare exactly and case-sensitively, so a null app user type unlocks
 * only items with no requirement.
 */
package com.talvafen.panther.sdk.options

object UserTypeUtils {
    /** An item is unlocked when it asks for no user type, or for the app user's type. */
    fun isItemUnlocked(appUserType: String?, mixerUserType: String?): Boolean =
        mixerUserType.isNullOrEmpty() || mixerUserType == appUserType
}
