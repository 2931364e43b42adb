package com.talvafen.panther.sdk.feature.mixer

import com.talvafen.commons.managers.BALSharedPreferencesManager
import com.talvafen.panther.sdk.options.UserTypeUtils

object BALMixerManager {
    /** Mixing is open to the user whose type unlocks the mixer ("mixer_user_type"). */
    fun isUserMixingEnabled(): Boolean = UserTypeUtils.isItemUnlocked(
        BALSharedPreferencesManager.getString("user_type", ""),
        BALSharedPreferencesManager.getString("mixer_user_type", "")
    )
}
