/*
 * Declares the suspending HTTP calls behind email sign-up, login, password recovery, verification
 * and profile update. Each call is a Retrofit request whose body is serialized from the given
 * model object. The Object return and the trailing Continuation are how a Kotlin suspend function
 * appears to Java. Every call takes its full endpoint through @Url, so the caller picks the
 * address per call. Each result is a Response wrapper, so callers check the HTTP status themselves
 * rather than catching an error for a non-2xx reply.
 */
package com.talvafen.panther.sdk.feature.emaillogin.networking;

import com.talvafen.panther.sdk.feature.emaillogin.model.ChangePasswordBody;
import com.talvafen.panther.sdk.feature.emaillogin.model.EmailBody;
import com.talvafen.panther.sdk.feature.emaillogin.model.EmailExistsResponse;
import com.talvafen.panther.sdk.feature.emaillogin.model.ForgotPasswordBody;
import com.talvafen.panther.sdk.feature.emaillogin.model.LoginBody;
import com.talvafen.panther.sdk.feature.emaillogin.model.SignUpBody;
import com.talvafen.panther.sdk.feature.emaillogin.model.SignUpStringResponse;
import com.talvafen.panther.sdk.feature.emaillogin.model.VerifyBody;
import com.talvafen.panther.sdk.feature.emaillogin.model.VerifyResetPasswordBody;
import com.talvafen.panther.sdk.feature.login.entities.LoginResponse;
import com.talvafen.panther.sdk.feature.login.entities.LoginUserDataResponse;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface EmailLoginApi {
    @POST
    @Nullable
    Object signUp(
            @Url @NotNull String url,
            @Body @NotNull SignUpBody signUpBody,
            @NotNull Continuation<? super Response<SignUpStringResponse>> continuation
    );

    /**
     * Takes a ForgotPasswordBody, while forgotPassword takes a plain EmailBody.
     */
    @POST
    @Nullable
    Object resetPassword(
            @Url @NotNull String url,
            @Body @NotNull ForgotPasswordBody forgotPasswordBody,
            @NotNull Continuation<? super Response<SignUpStringResponse>> continuation
    );

    @POST
    @Nullable
    Object changePassword(
            @Url @NotNull String url,
            @Body @NotNull ChangePasswordBody changePasswordBody,
            @NotNull Continuation<? super Response<SignUpStringResponse>> continuation
    );


    /**
     * Sends the same EmailBody type as resendEmail, so the url alone decides which server action
     * runs.
     */
    @POST
    @Nullable
    Object forgotPassword(
            @Url @NotNull String url,
            @Body @NotNull EmailBody email,
            @NotNull Continuation<? super Response<SignUpStringResponse>> continuation
    );

    @POST
    @Nullable
    Object verify(
            @Url @NotNull String url,
            @Body @NotNull VerifyBody verifyBody,
            @NotNull Continuation<? super Response<SignUpStringResponse>> continuation
    );

    @POST
    @Nullable
    Object resendEmail(
            @Url @NotNull String url,
            @Body @NotNull EmailBody emailBody,
            @NotNull Continuation<? super Response<SignUpStringResponse>> continuation
    );

    /**
     * Login is the only call here that yields a LoginResponse instead of the shared string
     * response.
     */
    @POST
    @Nullable Object login(
            @Url @NotNull String url,
            @Body @NotNull LoginBody loginBody,
            @NotNull Continuation<? super Response<LoginResponse>> continuation
    );

    @POST
    @Nullable
    Object verifyResetPassword(
            @Url @NotNull String url,
            @Body @NotNull VerifyResetPasswordBody verifyResetPasswordBody,
            @NotNull Continuation<? super Response<SignUpStringResponse>> continuation
    );

    /**
     * Its EmailExistsResponse is the only reply type here that is not used by another call.
     */
    @POST
    @Nullable Object checkExist(
            @Url @NotNull String url,
            @Body @NotNull EmailBody emailBody,
            @NotNull Continuation<? super Response<EmailExistsResponse>> continuation
    );

    /**
     * This is the only PATCH request here, and it uses LoginUserDataResponse both as the body sent
     * and as the reply parsed.
     */
    @PATCH
    @Nullable Object updateUserData(
            @Url @NotNull String url,
            @Body @NotNull LoginUserDataResponse loginUserDataResponse,
            @NotNull Continuation<? super Response<LoginUserDataResponse>> continuation
    );
}
