package com.talvafen.panther.sdk.feature.emaillogin.networking

import com.talvafen.commons.api.BALApiClient
import com.talvafen.commons.managers.BALSharedPreferencesManager
import com.talvafen.panther.sdk.feature.emaillogin.model.ChangePasswordBody
import com.talvafen.panther.sdk.feature.emaillogin.model.EmailBody
import com.talvafen.panther.sdk.feature.emaillogin.model.ForgotPasswordBody
import com.talvafen.panther.sdk.feature.emaillogin.model.LoginBody
import com.talvafen.panther.sdk.feature.emaillogin.model.SignUpBody
import com.talvafen.panther.sdk.feature.emaillogin.model.VerifyBody
import com.talvafen.panther.sdk.feature.emaillogin.model.VerifyResetPasswordBody
import com.talvafen.panther.sdk.feature.login.entities.LoginUserDataResponse
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Url

// Kotlin sees EmailLoginApi's Java methods, whose last parameter is a Continuation, as suspend functions.
/** Runs the email-login and user-data calls against the backend; keeps the token of the logged-in user. */
object EmailLoginRepository {
    private const val TOKEN_KEY = "login_token"
    private val api by lazy { BALApiClient.retrofit().create(EmailLoginApi::class.java) }
    private val userApi by lazy { BALApiClient.retrofit().create(UserDataApi::class.java) }

    /** The token the backend issued at login; null for a guest. */
    var token: String?
        get() = BALSharedPreferencesManager.instance.getString(TOKEN_KEY)
        set(value) = BALSharedPreferencesManager.instance.edit().putString(TOKEN_KEY, value).apply()

    private fun url(path: String) = BALApiClient.baseUrl + path

    // The user's data lives under the token the backend issued.
    private fun userUrl() = url("users/$token")

    suspend fun signUp(body: SignUpBody) = api.signUp(url("auth/signup"), body)
    suspend fun verify(body: VerifyBody) = api.verify(url("auth/verify"), body)
    suspend fun resendEmail(body: EmailBody) = api.resendEmail(url("auth/resend"), body)
    suspend fun checkExist(body: EmailBody) = api.checkExist(url("auth/exists"), body)
    suspend fun forgotPassword(body: EmailBody) = api.forgotPassword(url("auth/forgot-password"), body)
    suspend fun verifyResetPassword(body: VerifyResetPasswordBody) =
        api.verifyResetPassword(url("auth/verify-reset-password"), body)
    suspend fun resetPassword(body: ForgotPasswordBody) = api.resetPassword(url("auth/reset-password"), body)
    suspend fun changePassword(body: ChangePasswordBody) = api.changePassword(url("auth/change-password"), body)

    /** Logs in and stores the issued token. */
    suspend fun login(body: LoginBody) = api.login(url("auth/login"), body)
        .also { response -> response?.body()?.token?.let { token = it } }

    suspend fun getUserData() = userApi.get(userUrl())
    suspend fun updateUserData(data: LoginUserDataResponse) = api.updateUserData(userUrl(), data)
    suspend fun deleteUser() = userApi.delete(userUrl())

    internal interface UserDataApi {
        @GET
        suspend fun get(@Url url: String): Response<LoginUserDataResponse>

        @DELETE
        suspend fun delete(@Url url: String): Response<Unit>
    }
}
