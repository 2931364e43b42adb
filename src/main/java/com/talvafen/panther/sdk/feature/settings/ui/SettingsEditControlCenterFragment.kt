/*
 * Runs a settings screen with switches for notifications, analytics and ad consent, plus an
 * optional row that opens a separate consent screen. It takes the activity-scoped LoginViewModel
 * and reacts to its one-shot events: guests get their switches filled from local preferences and
 * the system notification state, while signed-in users first load their data and are bound when
 * the event arrives. User taps on the analytics switch store both flags locally and send them to
 * the view model. Notification changes are made in system settings, and onResume saves when the
 * stored flag no longer matches. The switchesBound flag keeps any of these saves from running
 * before the switches show real values.
 */
package com.talvafen.panther.sdk.feature.settings.ui

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.talvafen.analytics.sdk.BALAnalytics
import com.talvafen.commons.managers.BALSharedPreferencesManager
import com.talvafen.commons.others.VMEvent
import com.talvafen.commons.utils.BALDialogUtils
import com.talvafen.panther.sdk.BALPlayer
import com.talvafen.panther.sdk.R
import com.talvafen.panther.sdk.commons.ui.fragment.BALBaseFragment
import com.talvafen.panther.sdk.databinding.FragmentSettingsControlCenterBinding
import com.talvafen.panther.sdk.extensions.gone
import com.talvafen.panther.sdk.extensions.startNotificationSettings
import com.talvafen.panther.sdk.extensions.visible
import com.talvafen.panther.sdk.feature.login.entities.LoginUserDataResponse
import com.talvafen.panther.sdk.feature.login.ui.LoginViewModel
import com.talvafen.panther.sdk.managers.BALAppodealManager
import com.talvafen.panther.sdk.managers.ConsentAppManager

class SettingsEditControlCenterFragment : BALBaseFragment() {

    /**
     * Assigned in binding(), so it must have run before configureView or any other code reads it.
     */
    lateinit var binding: FragmentSettingsControlCenterBinding
    lateinit var loginViewModel: LoginViewModel
    // False until the switches show the user's settings; before that they hold the layout's defaults.
    private var switchesBound = false

    override fun binding(): ViewBinding = FragmentSettingsControlCenterBinding.inflate(layoutInflater, containerGroup, false).also { binding = it }

    @SuppressLint("RestrictedApi")
    override fun configureView() {
        super.configureView()
        // Scoped to the activity, so this is the same instance any other caller gets from the same
        // activity.
        loginViewModel = ViewModelProvider(requireActivity())[LoginViewModel::class.java]
        // The fragment itself is the lifecycle owner, so events keep arriving until the fragment
        // is destroyed.
        loginViewModel.loginResponse.observe(this) { onLoginEvent(it) }

        binding.notificationSwitch.apply {
            // The isPressed check ignores isChecked changes made in code (bindUserData, onResume).
            // A tap only opens the system settings; the new state is saved later by onResume.
            setOnCheckedChangeListener { _, _ ->
                if (isPressed) startNotificationSettings()
            }
        }
        binding.analyticsSwitch.apply {
            // A tap saves both switches together, not only the analytics flag.
            setOnCheckedChangeListener { _, _ ->
                if (isPressed) saveSettings()
            }
        }

        // Runs before the consent listener is attached, so setting isChecked here cannot trigger
        // it.
        refreshConsentSwitches()

        binding.doNotSellSwitch.apply {
            // A checked switch means consent is not obtained. Checking it asks to confirm revoking
            // consent. Unchecking it shows the consent form again. Like the switches above, only
            // user taps act: refreshConsentSwitches sets the state in code.
            setOnCheckedChangeListener { _, isChecked ->
                if (!isPressed) return@setOnCheckedChangeListener
                if (isChecked) {
                    BALDialogUtils.showDialog(requireActivity(), "",
                        getString(com.talvafen.commons.R.string.disable_consent_message),
                        secondaryBtnTitle = getString(com.talvafen.commons.R.string.disable_consent_action_button),
                        cancelable = false,
                        confirmAction = { revokeConsent() })
                } else {
                    // On dismissal the state is read again, so the switch shows whatever the form
                    // left; on error a toast is shown and the switch is reset.
                    BALAppodealManager.loadAndShowConsent(requireActivity(),
                        dismissed = { refreshConsentSwitches() },
                        onError = { onRevokeFailed() }
                    )
                }
            }
        }

        // Guests have no server data, so only local values are used and no loader is shown.
        if (loginViewModel.isGuestUser) {
            initGuestSwitches()
        } else {
            loadUserData()
        }

        // Any id other than the literal text "null" replaces the do-not-sell row with the
        // consent-screen row.
        if (BALPlayer.userCentricsSettingsId != "null") {
            binding.doNotSellContainer.gone()
            binding.userCentricsContainer.visible()
            binding.dividerUserCentrics.visible()
            binding.userCentricsContainer.setOnClickListener {
                ConsentAppManager.showUserCentricsForSettings(requireActivity()) { }
            }
        } else {
            binding.doNotSellContainer.visible()
            binding.dividerUserCentrics.gone()
            binding.userCentricsContainer.gone()
        }
    }

    /**
     * Clears switchesBound, so an onResume during loading cannot save defaults. The loader stays
     * until bindUserData or showLoadError.
     */
    fun loadUserData() {
        switchesBound = false
        showLoader(true)
        loginViewModel.launchGetUserData()
    }

    private fun onLoginEvent(vmEvent: VMEvent?) {
        // contentIfNotHandled yields each event once; already handled events and null both return
        // here.
        val action = vmEvent?.contentIfNotHandled as LoginViewModel.LoginDataActions? ?: return
        when (action) {
            LoginViewModel.LoginDataActions.ALL_DATA_REGISTERED,
            LoginViewModel.LoginDataActions.ASK_MORE_DATA -> bindUserData()
            LoginViewModel.LoginDataActions.ALL_DATA_SENT -> onUserDataSent()
            LoginViewModel.LoginDataActions.ERROR_GETTING -> showLoadError()
            else -> return
        }
    }

    fun showLoadError() {
        hideLoader(true)
        // Confirming the error dialog leaves the screen through the back action.
        BALDialogUtils.showDefaultErrorDialog(requireContext()) { activity?.onBackPressed() }
    }

    fun refreshConsentSwitches() {
        // Example: consent obtained and required gives an unchecked, enabled switch; consent not
        // required gives a disabled switch with a muted track.
        val consentNotRequired = BALAppodealManager.isConsentNotRequired
        if (consentNotRequired) {
            binding.doNotSellSwitch.trackDrawable.setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.balIconMuted),
                PorterDuff.Mode.SRC_IN)
        }
        binding.doNotSellSwitch.apply {
            isChecked = !BALAppodealManager.isConsentObtained
            isEnabled = !BALAppodealManager.isConsentNotRequired
        }
    }

    fun initGuestSwitches() {
        binding.notificationSwitch.isChecked = NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()
        // The same key saveSettings writes; when it is absent, analytics counts as enabled.
        binding.analyticsSwitch.isChecked = BALSharedPreferencesManager.instance.sp.getBoolean("login_analytics_enabled", true)
        switchesBound = true
    }

    override fun launchScreenEvent() {
        super.launchScreenEvent()
        BALAnalytics.instance.track(
            "bal.control_center.open"
        )
    }

    private fun onUserDataSent() {

    }

    fun bindUserData() {
        loginViewModel.userData?.apply {
            // A null analyticsEnabled shows as enabled; if userData is null, the switch keeps its
            // current state.
            binding.analyticsSwitch.isChecked = analyticsEnabled ?: true
        }
        binding.notificationSwitch.isChecked = NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()
        hideLoader(true)
        switchesBound = true
        // Now that the switches show the loaded settings, the stored flag is compared with the
        // system setting.
        syncNotificationPermission()
    }

    // Saves the settings again when the stored notification flag differs from the system setting
    fun syncNotificationPermission() {
        // Returns without saving if called before the view model is assigned or the switches are
        // bound, since saving then would store the layout's defaults.
        if (!::loginViewModel.isInitialized || !switchesBound) return
        val userData = loginViewModel.userData
        val systemNotificationEnabled = NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()
        // Example: stored true while system notifications are off saves false. A null userData
        // also differs from either Boolean, so it triggers a save.
        if (userData?.notificationEnabled != systemNotificationEnabled) {
            saveSettings()
        }
    }

    override fun onResume() {
        super.onResume()
        // The switch mirrors the system setting first, so a save stores the current state.
        binding.notificationSwitch.isChecked = NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()
        syncNotificationPermission()
    }

    private fun saveSettings() {
        // Both flags are stored locally before the server update, from the switches' current
        // states.
        BALSharedPreferencesManager.instance.edit().putBoolean("login_analytics_enabled", binding.analyticsSwitch.isChecked).apply()
        BALSharedPreferencesManager.instance.edit().putBoolean("login_notifications_enabled", binding.notificationSwitch.isChecked).apply()
        loginViewModel.launchUpdateUserData(
            LoginUserDataResponse().apply {
                notificationEnabled = binding.notificationSwitch.isChecked
                analyticsEnabled = binding.analyticsSwitch.isChecked
            }
        )
    }

    private fun revokeConsent() {
        // The switch is not refreshed here; it stays checked as the user left it.
        BALAppodealManager.revokeAccess(requireActivity())
    }

    private fun onRevokeFailed() {
        Toast.makeText(requireActivity(), "Something went wrong!", Toast.LENGTH_SHORT).show()
        refreshConsentSwitches()
    }

    override fun backBtnEnabled() = true
}
