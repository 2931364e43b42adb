package com.talvafen.panther.sdk.feature.emaillogin.model

// Bodies and replies of EmailLoginApi.

data class SignUpBody(val email: String, val password: String)

data class LoginBody(val email: String, val password: String)

data class EmailBody(val email: String)

/** The code the backend emailed after sign-up. */
data class VerifyBody(val email: String, val code: String)

/** The code the backend emailed after forgotPassword. */
data class VerifyResetPasswordBody(val email: String, val code: String)

/** Sets a new password with the emailed reset code. */
data class ForgotPasswordBody(val email: String, val code: String, val password: String)

data class ChangePasswordBody(val email: String, val oldPassword: String, val newPassword: String)

/** The backend's plain message reply. */
data class SignUpStringResponse(val message: String? = null)

data class EmailExistsResponse(val exists: Boolean = false)
