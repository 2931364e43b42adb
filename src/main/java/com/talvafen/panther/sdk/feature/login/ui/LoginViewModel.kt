package com.talvafen.panther.sdk.feature.login.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talvafen.commons.managers.BALSharedPreferencesManager
import com.talvafen.commons.others.VMEvent
import com.talvafen.commons.types.BALMissingRequirementsTypes
import com.talvafen.panther.sdk.feature.emaillogin.networking.EmailLoginRepository
import com.talvafen.panther.sdk.feature.login.entities.LoginUserDataResponse
import com.talvafen.panther.sdk.helpers.MissingRequirementUtils
import kotlinx.coroutines.launch
import java.io.IOException

/** The logged-in user's data on the backend; each outcome is posted to [loginResponse] as a [LoginDataActions]. */
class LoginViewModel : ViewModel() {

    enum class LoginDataActions { ALL_DATA_REGISTERED, ASK_MORE_DATA, ALL_DATA_SENT, ALL_DATA_DELETED, ERROR_GETTING, ERROR_SENDING }

    private val events = MutableLiveData<VMEvent?>()
    val loginResponse: LiveData<VMEvent?> = events

    /** No token from the backend's login is stored. */
    val isGuestUser get() = EmailLoginRepository.token == null

    var userData: LoginUserDataResponse? = null
        // Until the backend's data is loaded, the settings last stored on the device stand for it.
        get() = field ?: storedSettings()
        private set

    /** Loads the user's data; ALL_DATA_REGISTERED when address and phone are complete, else ASK_MORE_DATA. */
    fun launchGetUserData() = launch(LoginDataActions.ERROR_GETTING) {
        val data = EmailLoginRepository.getUserData().body() ?: return@launch LoginDataActions.ERROR_GETTING
        userData = data
        MissingRequirementUtils.checkAllMissingRequirements(data)
        if (BALMissingRequirementsTypes.ADDRESS_PHONE.value in MissingRequirementUtils.getCompletedDataTypes()) LoginDataActions.ALL_DATA_REGISTERED
        else LoginDataActions.ASK_MORE_DATA
    }

    fun launchUpdateUserData(data: LoginUserDataResponse) {
        // A guest has no data on the backend: the caller keeps the settings on the device.
        if (isGuestUser) return
        launch(LoginDataActions.ERROR_SENDING) {
            userData = EmailLoginRepository.updateUserData(data)?.body() ?: return@launch LoginDataActions.ERROR_SENDING
            LoginDataActions.ALL_DATA_SENT
        }
    }

    /** Deletes the account on the backend; the user becomes a guest. */
    fun launchDeleteUserData() = launch(LoginDataActions.ERROR_SENDING) {
        if (!EmailLoginRepository.deleteUser().isSuccessful) return@launch LoginDataActions.ERROR_SENDING
        EmailLoginRepository.token = null
        userData = null
        LoginDataActions.ALL_DATA_DELETED
    }

    // Runs [block] on the main thread (the backend calls suspend off it) and posts its outcome, [onError] when the backend can't be reached.
    private fun launch(onError: LoginDataActions, block: suspend () -> LoginDataActions) = viewModelScope.launch {
        val action = try {
            block()
        } catch (e: IOException) {
            onError
        }
        events.value = VMEvent(action)
    }

    private fun storedSettings() = BALSharedPreferencesManager.instance.sp.takeIf { it.contains(NOTIFICATIONS_KEY) }?.let {
        LoginUserDataResponse(notificationEnabled = it.getBoolean(NOTIFICATIONS_KEY, true), analyticsEnabled = it.getBoolean(ANALYTICS_KEY, true))
    }

    private companion object {
        const val NOTIFICATIONS_KEY = "login_notifications_enabled"
        const val ANALYTICS_KEY = "login_analytics_enabled"
    }
}
