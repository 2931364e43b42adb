package com.talvafen.panther.sdk.feature.login.entities

/** The user's profile on the backend; also the body of its PATCH, where null fields are left unchanged. */
data class LoginUserDataResponse(
    var street: String? = null,
    var city: String? = null,
    var zipcode: String? = null,
    var country: String? = null,
    var phoneNumber: String? = null,
    var phoneVerified: Boolean? = null,
    var notificationEnabled: Boolean? = null,
    var analyticsEnabled: Boolean? = null
)

/** The login reply: the token that identifies the user to the backend. */
data class LoginResponse(val token: String? = null)
