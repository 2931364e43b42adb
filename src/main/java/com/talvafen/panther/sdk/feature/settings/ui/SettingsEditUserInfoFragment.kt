/*
 * Handles the profile edit screen on top of BaseLoginUserInfoFragment, which drives the form.
 * Through the view getters this class gives the base class its layout's views. On setup it
 * requests the user data behind a loader. It reveals the form once the base class has filled it,
 * and it sends the confirmed data as an update. After a successful save or an account deletion it
 * shows a snackbar. A save also leaves the screen, and a deletion also clears the view models.
 */
package com.talvafen.panther.sdk.feature.settings.ui

import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.viewbinding.ViewBinding
import com.talvafen.analytics.sdk.BALAnalytics
import com.talvafen.commons.extensions.fadeIn
import com.talvafen.commons.ui.widget.BALButton
import com.talvafen.commons.utils.BALSnackBarUtils
import com.talvafen.panther.sdk.commons.utils.FormType
import com.talvafen.panther.sdk.databinding.FragmentLoginEditInfoBinding
import com.talvafen.panther.sdk.feature.login.entities.LoginUserDataResponse
import com.talvafen.panther.sdk.feature.login.ui.BaseLoginUserInfoFragment

class SettingsEditUserInfoFragment : BaseLoginUserInfoFragment() {

    lateinit var binding: FragmentLoginEditInfoBinding

    override val formType = FormType.PROFILE_EDIT

    override fun binding(): ViewBinding = FragmentLoginEditInfoBinding.inflate(layoutInflater, containerGroup, false).also { binding = it }

    override fun configureView() {
        super.configureView()

        // The loader stays up until onFillLoginDataUI hides it.
        showLoader()
        loginViewModel.launchGetUserData()
    }

    override fun getConfirmBtn(): BALButton = binding.confirmBtn
    override fun getContainer(): ViewGroup = binding.container
    override fun getScrollContainer(): NestedScrollView = binding.scrollContainer
    override fun getUserDataView(): View = binding.userDataLayout.root

    override fun launchScreenEvent() {
        super.launchScreenEvent()
        BALAnalytics.instance.track(
            "bal.user_edit.open"
        )
    }

    override fun hasExtraOptions() = true

    override fun onAllDataDeleted() {
        super.onAllDataDeleted()

        BALSnackBarUtils.show(requireActivity(), getString(com.talvafen.commons.R.string.accountDeleted))
        clearVMs()
    }

    override fun onConfirmBtnClicked(userData: LoginUserDataResponse) {
        super.onConfirmBtnClicked(userData)
        // The base handling runs first; the result of the update comes back through
        // onUserDataSent.
        loginViewModel.launchUpdateUserData(userData)
    }

    override fun onFillLoginDataUI() {
        super.onFillLoginDataUI()

        hideLoader()
        // The container is faded in only after the data fills it, so the empty form is never
        // shown.
        binding.container.fadeIn()
    }

    override fun onUserDataSent() {
        super.onUserDataSent()

        BALSnackBarUtils.show(requireActivity(), getString(com.talvafen.commons.R.string.changesSavedSuccessfully))
        // Leaves the screen once the changes are saved.
        activity?.onBackPressed()
    }

    override fun backBtnEnabled() = true
}
