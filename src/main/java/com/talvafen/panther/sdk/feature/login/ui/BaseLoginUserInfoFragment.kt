package com.talvafen.panther.sdk.feature.login.ui

import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import com.talvafen.commons.others.VMEvent
import com.talvafen.commons.ui.widget.BALButton
import com.talvafen.commons.utils.BALDialogUtils
import com.talvafen.panther.sdk.R
import com.talvafen.panther.sdk.commons.ui.fragment.BALBaseFragment
import com.talvafen.panther.sdk.commons.utils.FormType
import com.talvafen.panther.sdk.databinding.LayoutLoginUserDataBinding
import com.talvafen.panther.sdk.extensions.visible
import com.talvafen.panther.sdk.feature.login.entities.LoginUserDataResponse
import com.talvafen.panther.sdk.feature.login.ui.LoginViewModel.LoginDataActions

/** The shared user-data form (address and phone): filled from [loginViewModel], sent by the confirm button. */
abstract class BaseLoginUserInfoFragment : BALBaseFragment() {

    abstract val formType: FormType

    val loginViewModel: LoginViewModel by lazy { ViewModelProvider(requireActivity())[LoginViewModel::class.java] }

    private lateinit var form: LayoutLoginUserDataBinding

    abstract fun getConfirmBtn(): BALButton
    abstract fun getContainer(): ViewGroup
    abstract fun getScrollContainer(): NestedScrollView
    abstract fun getUserDataView(): View

    /** Whether the form offers the account deletion. */
    open fun hasExtraOptions() = false

    open fun onConfirmBtnClicked(userData: LoginUserDataResponse) {}
    open fun onFillLoginDataUI() {}
    open fun onUserDataSent() {}
    open fun onAllDataDeleted() {}

    override fun configureView() {
        super.configureView()
        form = LayoutLoginUserDataBinding.bind(getUserDataView())
        loginViewModel.loginResponse.observe(viewLifecycleOwner) { onLoginEvent(it) }
        getConfirmBtn().setOnClickListener { onConfirmBtnClicked(formData()) }
        if (hasExtraOptions()) form.deleteAccountBtn.visible()
        form.deleteAccountBtn.setOnClickListener {
            BALDialogUtils.showDialog(requireActivity(), "", getString(R.string.deleteAccountMessage),
                secondaryBtnTitle = getString(R.string.deleteAccount),
                cancelable = false,
                confirmAction = { loginViewModel.launchDeleteUserData() })
        }
    }

    /** Clears the activity's view models, so the next screen starts from the backend's state. */
    fun clearVMs() {
        requireActivity().viewModelStore.clear()
    }

    private fun onLoginEvent(vmEvent: VMEvent?) {
        when (vmEvent?.contentIfNotHandled as LoginDataActions? ?: return) {
            LoginDataActions.ALL_DATA_REGISTERED, LoginDataActions.ASK_MORE_DATA -> {
                fillForm(loginViewModel.userData ?: return)
                onFillLoginDataUI()
            }
            LoginDataActions.ALL_DATA_SENT -> onUserDataSent()
            LoginDataActions.ALL_DATA_DELETED -> onAllDataDeleted()
            LoginDataActions.ERROR_GETTING, LoginDataActions.ERROR_SENDING -> {
                hideLoader()
                BALDialogUtils.showDefaultErrorDialog(requireContext()) {}
            }
        }
    }

    private fun fillForm(data: LoginUserDataResponse) {
        form.street.setText(data.street)
        form.city.setText(data.city)
        form.zipcode.setText(data.zipcode)
        form.country.setText(data.country)
        form.phoneNumber.setText(data.phoneNumber)
    }

    private fun formData() = LoginUserDataResponse(
        street = form.street.text.toString(),
        city = form.city.text.toString(),
        zipcode = form.zipcode.text.toString(),
        country = form.country.text.toString(),
        phoneNumber = form.phoneNumber.text.toString()
    )
}
