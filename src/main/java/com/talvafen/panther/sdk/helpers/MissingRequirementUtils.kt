/*
 * Works out from a logged-in user's profile whether the address and the verified phone number are
 * complete, saves each answer as a boolean in shared preferences, and later reads them back as a
 * list of satisfied requirement types. The writer and the reader share the same key strings.
 * checkAllMissingRequirements must run first, or both keys read as false and the list comes back
 * empty.
 */
package com.talvafen.panther.sdk.helpers

import com.talvafen.commons.managers.BALSharedPreferencesManager
import com.talvafen.commons.types.BALMissingRequirementsTypes
import com.talvafen.panther.sdk.feature.login.entities.LoginUserDataResponse

object MissingRequirementUtils {

    private fun hasCompleteAddress(user: LoginUserDataResponse): Boolean {
        return !user.street.isNullOrEmpty() &&
                !user.city.isNullOrEmpty() &&
                !user.zipcode.isNullOrEmpty() &&
                !user.country.isNullOrEmpty()
    }

    private fun hasVerifiedPhone(user: LoginUserDataResponse): Boolean {
        // A null phoneVerified counts as not verified, even when a number is present.
        return !user.phoneNumber.isNullOrEmpty() && (user.phoneVerified == true)
    }

    internal fun checkAllMissingRequirements(user: LoginUserDataResponse) {
        val isAddressDataComplete = hasCompleteAddress(user)
        val isPhoneDataComplete = hasVerifiedPhone(user)

        updateRequirementStatus(
            "isAddressDataFilled",
            isAddressDataComplete
        )
        updateRequirementStatus(
            "isPhoneDataComplete",
            isPhoneDataComplete
        )
    }

    internal fun getCompletedDataTypes(): List<String> {
        val sp = BALSharedPreferencesManager.getInstance().sp
        val isAddressComplete =
            sp.getBoolean("isAddressDataFilled", false)
        val isPhoneComplete =
            sp.getBoolean("isPhoneDataComplete", false)

        val list = mutableListOf<String>()
        if (isAddressComplete) list.add(BALMissingRequirementsTypes.ADDRESS.value)
        if (isPhoneComplete) list.add(BALMissingRequirementsTypes.PHONE_NUMBER.value)
        // Example: when both flags are true, the list holds the ADDRESS, PHONE_NUMBER and
        // ADDRESS_PHONE values. When only the address is true, it holds just ADDRESS.
        if (isAddressComplete && isPhoneComplete) list.add(BALMissingRequirementsTypes.ADDRESS_PHONE.value)

        return list
    }

    fun updateRequirementStatus(key: String, value: Boolean) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        BALSharedPreferencesManager.getInstance().edit().putBoolean(key, value).apply()
    }
}
