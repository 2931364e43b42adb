/*
 * Drives the two settings fragments inside a bare Robolectric activity against an in-process
 * backend, checking switch state, stored preferences, backend user data and dialogs. Each test
 * starts a fresh BackendServer and points BALApiClient at it in setUp. tearDown stops the server
 * and resets the consent status, since both are process-wide. Logged-in tests first run sign-up,
 * verify, login and data update in that order through EmailLoginRepository, whose token then names
 * the user's backend path. Asynchronous work is awaited by polling helpers that idle the main
 * looper between checks.
 */
package com.talvafen.panther.sdk.feature.settings

import android.app.NotificationManager
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import backend.BackendServer
import com.appodeal.consent.ConsentManager
import com.appodeal.consent.ConsentStatus
import com.talvafen.commons.api.BALApiClient
import com.talvafen.commons.managers.BALSharedPreferencesManager
import com.talvafen.commons.types.BALMissingRequirementsTypes
import com.talvafen.panther.sdk.R
import com.talvafen.panther.sdk.feature.emaillogin.model.LoginBody
import com.talvafen.panther.sdk.feature.emaillogin.model.SignUpBody
import com.talvafen.panther.sdk.feature.emaillogin.model.VerifyBody
import com.talvafen.panther.sdk.feature.emaillogin.networking.EmailLoginRepository
import com.talvafen.panther.sdk.feature.login.entities.LoginUserDataResponse
import com.talvafen.panther.sdk.feature.settings.ui.SettingsEditControlCenterFragment
import com.talvafen.panther.sdk.feature.settings.ui.SettingsEditUserInfoFragment
import com.talvafen.panther.sdk.helpers.MissingRequirementUtils
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private lateinit var server: BackendServer
    private lateinit var activity: AppCompatActivity
    private lateinit var controller: ActivityController<AppCompatActivity>
    /**
     * Read through a getter on every access, so it always reaches whatever shared preferences the
     * singleton holds at that moment.
     */
    private val prefs get() = BALSharedPreferencesManager.instance.sp

    @Before
    fun setUp() {
        server = BackendServer.start(0)
        // The client's base URL is global, so setting it before any fragment opens keeps every
        // request of the test on this test's server.
        BALApiClient.baseUrl = server.baseUrl()
        // A previous visit stored the notification flag as the system has it, so opening the screen saves nothing.
        prefs.edit().putBoolean("login_notifications_enabled", true).commit()
    }

    @After
    fun tearDown() {
        server.stop()
        // ConsentManager.status is static state shared across tests, and the consent test changes
        // it, so it is put back to Required after each test.
        ConsentManager.status = ConsentStatus.Required
    }

    /**
     * Polls up to 300 times. Each round drains the main looper, checks, then sleeps 10 ms, giving
     * background requests about three seconds of sleep in total before the test fails. The looper
     * is idled before the check so posted results are applied first.
     */
    private fun until(check: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    /**
     * Runs the four repository calls in order and blocks until they finish. Verify needs the
     * sign-up, login needs the verified account, and updateUserData needs the token that login
     * sets.
     */
    private fun logIn(data: LoginUserDataResponse) = runBlocking {
        EmailLoginRepository.signUp(SignUpBody("ana@example.com", "pw"))
        EmailLoginRepository.verify(VerifyBody("ana@example.com", "123456"))
        EmailLoginRepository.login(LoginBody("ana@example.com", "pw"))
        EmailLoginRepository.updateUserData(data)
    }

    /**
     * Reads the user straight from the backend with the current token, and the tests compare the
     * result with null for a deleted user.
     */
    private fun backendUser() = BALApiClient.get("users/${EmailLoginRepository.token}", LoginUserDataResponse::class.java)

    /**
     * Builds and fully sets up a plain AppCompatActivity, themed before setup so the fragment's
     * views can inflate, then adds the fragment to the content view. Idling the looper runs the
     * commit, so the returned fragment is created and its binding is available.
     */
    private fun <F : Fragment> open(fragment: F): F {
        controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        activity = controller.setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit()
        shadowOf(Looper.getMainLooper()).idle()
        return fragment
    }

    /**
     * Presses a button of the most recently created alert dialog, the positive one by default.
     */
    private fun clickConfirm(button: Int = DialogInterface.BUTTON_POSITIVE) = ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()

    /** A user's tap: the view is pressed while it handles the click. */
    private fun tap(view: View) {
        view.isPressed = true
        view.performClick()
        view.isPressed = false
    }

    /**
     * Looks up the Material snackbar text view in the activity, which is null when no snackbar is
     * shown.
     */
    private fun snackbarText() = activity.findViewById<TextView?>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    @Test
    fun guestSwitchesShowStoredAndSystemState() {
        // Analytics is stored as off while the notification flag from setUp stays on. The screen
        // must therefore show the stored value for one switch and the system value for the other.
        prefs.edit().putBoolean("login_analytics_enabled", false).commit()
        val binding = open(SettingsEditControlCenterFragment()).binding
        assertFalse(binding.analyticsSwitch.isChecked)
        assertTrue(binding.notificationSwitch.isChecked)
        // A guest has no token, so no /users request may be sent.
        assertTrue(server.received.none { it.path().startsWith("/users") })

        // Back from the system settings with notifications turned off: the new state is stored.
        shadowOf(activity.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        // Pausing and resuming stands in for the return from system settings, which makes the
        // fragment read the notification state again.
        controller.pause().resume()
        assertFalse(binding.notificationSwitch.isChecked)
        assertFalse(prefs.getBoolean("login_notifications_enabled", true))
        // The analytics flag must be untouched by the notification refresh.
        assertFalse(prefs.getBoolean("login_analytics_enabled", true))
    }

    @Test
    fun loggedInShowsBackendDataAndAnalyticsToggleIsStoredAndPatched() {
        logIn(LoginUserDataResponse(analyticsEnabled = false, notificationEnabled = true))
        val binding = open(SettingsEditControlCenterFragment()).binding
        // Waits first for the GET of the user's data, then for the switch to show the backend
        // value, which is false here.
        until { server.requests("/users/${EmailLoginRepository.token}").any { it.method() == "GET" } }
        until { !binding.analyticsSwitch.isChecked }

        // isPressed makes the click count as a user's toggle, which the fragment then stores and
        // sends to the backend.
        binding.analyticsSwitch.isPressed = true
        binding.analyticsSwitch.performClick()
        // Polls the backend until the change has landed, then checks that the local preference was
        // written too.
        until { backendUser()?.analyticsEnabled == true }
        assertTrue(prefs.getBoolean("login_analytics_enabled", false))
    }

    @Test
    fun notificationStateIsSyncedOnlyOnceTheUsersSettingsAreShown() {
        logIn(LoginUserDataResponse(analyticsEnabled = false, notificationEnabled = false))
        // The stored and backend notification flags are both false while the system reports
        // notifications on, so the screen has a difference to sync.
        prefs.edit().putBoolean("login_notifications_enabled", false).commit()
        open(SettingsEditControlCenterFragment())
        // The backend's notification flag turns true once the screen is shown. Analytics stays
        // false on the backend and locally, so only the notification value was sent.
        until { backendUser()?.notificationEnabled == true }
        assertEquals(false, backendUser()!!.analyticsEnabled)
        assertFalse(prefs.getBoolean("login_analytics_enabled", true))
    }

    @Test
    fun doNotSellConfirmRevokesConsentAndUncheckingShowsTheForm() {
        // Consent starts as obtained, so the do-not-sell switch starts unchecked.
        ConsentManager.status = ConsentStatus.Obtained
        val switch = open(SettingsEditControlCenterFragment()).binding.doNotSellSwitch
        assertFalse(switch.isChecked)
        tap(switch)
        // Confirming the first dialog revokes consent, and the status ends up stored as the string
        // REQUIRED.
        clickConfirm()
        until { ConsentManager.status == ConsentStatus.Required }
        assertEquals("REQUIRED", prefs.getString("consent_status", null))
        // Declining the form sets the switch back, and asks nothing more.
        tap(switch)
        // The form dialog is kept so the test can show that no further dialog appears after it is
        // declined.
        val form = ShadowAlertDialog.getLatestAlertDialog()
        clickConfirm(DialogInterface.BUTTON_NEGATIVE)
        until { switch.isChecked }
        // Still the same instance, so declining opened nothing new.
        assertSame(form, ShadowAlertDialog.getLatestAlertDialog())
        // A third tap and confirm bring consent back to Obtained and uncheck the switch.
        tap(switch)
        clickConfirm()
        until { !switch.isChecked }
        assertEquals(ConsentStatus.Obtained, ConsentManager.status)
    }

    @Test
    fun userDataLoadFailureShowsErrorDialog() {
        // A token the backend does not know makes the user-data load fail, which must surface as
        // the generic error dialog.
        EmailLoginRepository.token = "unknown-token"
        open(SettingsEditControlCenterFragment())
        until { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals(activity.getString(R.string.somethingWentWrong), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun editUserInfoLoadsFormAndConfirmStoresOnBackend() {
        // All address fields are filled and the phone is not verified, so only the address
        // requirement counts as completed.
        logIn(LoginUserDataResponse("Hauptstr. 1", "Berlin", "10115", "DE", "+4930123", phoneVerified = false))
        val fragment = open(SettingsEditUserInfoFragment())
        val form = fragment.binding.userDataLayout
        // The form is filled asynchronously, and the city text appearing shows that the load
        // finished.
        until { form.city.text.toString() == "Berlin" }
        assertEquals(View.VISIBLE, fragment.binding.container.visibility)
        // Address complete, phone unverified.
        assertEquals(listOf(BALMissingRequirementsTypes.ADDRESS.value), MissingRequirementUtils.getCompletedDataTypes())

        form.city.setText("Hamburg")
        // Confirm sends the form. The test waits until the fragment is removed and the success
        // snackbar shows, then checks that only the edited field changed on the backend.
        fragment.binding.confirmBtn.performClick()
        until { !fragment.isAdded && snackbarText() == activity.getString(R.string.changesSavedSuccessfully) }
        assertEquals("Hamburg", backendUser()!!.city)
        assertEquals("Hauptstr. 1", backendUser()!!.street)
    }

    @Test
    fun deletingTheAccountShowsSnackbarAndLeavesAGuest() {
        logIn(LoginUserDataResponse(city = "Berlin"))
        val fragment = open(SettingsEditUserInfoFragment())
        until { fragment.binding.userDataLayout.city.text.toString() == "Berlin" }
        // The token is kept before deletion because the repository clears it afterwards.
        val token = EmailLoginRepository.token

        fragment.binding.userDataLayout.deleteAccountBtn.performClick()
        clickConfirm()
        until { snackbarText() == activity.getString(R.string.accountDeleted) }
        assertNull(EmailLoginRepository.token)
        // The deleted user is gone on the backend too.
        assertNull(BALApiClient.get("users/$token", LoginUserDataResponse::class.java))
    }

    @Test
    fun completeAddressAndVerifiedPhoneAddTheCombinedType() {
        // With every address field and a verified phone, all requirement types count as completed,
        // in enum order.
        MissingRequirementUtils.checkAllMissingRequirements(LoginUserDataResponse("a", "b", "c", "d", "+1", phoneVerified = true))
        assertEquals(BALMissingRequirementsTypes.values().map { it.value }, MissingRequirementUtils.getCompletedDataTypes())
        // A partial address and a phone without phoneVerified set yield no completed type. Each
        // check therefore replaces the earlier result rather than adding to it.
        MissingRequirementUtils.checkAllMissingRequirements(LoginUserDataResponse(street = "a", phoneNumber = "+1"))
        assertEquals(emptyList<String>(), MissingRequirementUtils.getCompletedDataTypes())
    }
}
