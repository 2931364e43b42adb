/*
 * Exercises EmailLoginRepository end to end against a local BackendServer, taking one address
 * through sign-up, verification, login, a profile update, and the password reset and change flows.
 * Each test gets a fresh server, so the address starts unregistered. The second test checks the
 * codes returned for refused requests. The repository calls are suspend functions run inside
 * runBlocking, and their responses are read through code() and body().
 */
package com.talvafen.panther.sdk.feature.emaillogin

import backend.BackendServer
import com.talvafen.commons.api.BALApiClient
import com.talvafen.panther.sdk.feature.emaillogin.model.*
import com.talvafen.panther.sdk.feature.emaillogin.networking.EmailLoginRepository
import com.talvafen.panther.sdk.feature.login.entities.LoginUserDataResponse
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EmailLoginApiTest {
    private lateinit var server: BackendServer
    /**
     * EmailLoginRepository is an object, so its token is shared by both tests and by every other
     * caller.
     */
    private val repo = EmailLoginRepository
    private val email = "ana@example.com"

    @Before
    fun setUp() {
        server = BackendServer.start(0)
        BALApiClient.baseUrl = server.baseUrl()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun everyCallReachesTheBackendAndItsReplyIsParsed() = runBlocking {
        // The steps depend on their order: checkExist turns true only after signUp, and verify
        // refuses "000000" with 400 but accepts "123456".
        assertFalse(repo.checkExist(EmailBody(email))!!.body()!!.exists)
        assertEquals("Verification code sent", repo.signUp(SignUpBody(email, "pw1"))!!.body()!!.message)
        assertTrue(repo.checkExist(EmailBody(email))!!.body()!!.exists)
        assertEquals(200, repo.resendEmail(EmailBody(email))!!.code())
        assertEquals(400, repo.verify(VerifyBody(email, "000000"))!!.code())
        assertEquals(200, repo.verify(VerifyBody(email, "123456"))!!.code())

        // A successful login stores the returned token on the repository, and updateUserData then
        // goes to /users/<token>, as the path check below confirms.
        val token = repo.login(LoginBody(email, "pw1"))!!.body()!!.token
        assertNotNull(token)
        assertEquals(token, repo.token)
        assertEquals("Köln", repo.updateUserData(LoginUserDataResponse(city = "Köln"))!!.body()!!.city)

        assertEquals(200, repo.forgotPassword(EmailBody(email))!!.code())
        assertEquals(400, repo.verifyResetPassword(VerifyResetPasswordBody(email, "000000"))!!.code())
        assertEquals(200, repo.verifyResetPassword(VerifyResetPasswordBody(email, "123456"))!!.code())
        // resetPassword sets pw2, so changePassword refuses the old pw1 with 401 and accepts pw2.
        assertEquals(200, repo.resetPassword(ForgotPasswordBody(email, "123456", "pw2"))!!.code())
        assertEquals(401, repo.changePassword(ChangePasswordBody(email, "pw1", "pw3"))!!.code())
        assertEquals(200, repo.changePassword(ChangePasswordBody(email, "pw2", "pw3"))!!.code())
        assertTrue(repo.login(LoginBody(email, "pw3"))!!.isSuccessful)

        // server.received records every request, so the paths show that each call reached the
        // backend.
        val paths = server.received.map { it.path() }.toSet()
        listOf("signup", "exists", "resend", "verify", "login", "forgot-password", "verify-reset-password", "reset-password",
            "change-password").forEach { assertTrue(it, "/auth/$it" in paths) }
        assertTrue("/users/$token" in paths)
    }

    @Test
    fun wrongPasswordUnverifiedEmailAndEmptyEmailAreRefused() = runBlocking {
        repo.signUp(SignUpBody(email, "pw1"))
        assertEquals(409, repo.signUp(SignUpBody(email, "other"))!!.code())
        // Before verify, the right password is refused with 403; after verify, a wrong one gets
        // 401 and no body.
        assertEquals(403, repo.login(LoginBody(email, "pw1"))!!.code())
        repo.verify(VerifyBody(email, "123456"))
        val wrong = repo.login(LoginBody(email, "wrong"))!!
        assertEquals(401, wrong.code())
        assertNull(wrong.body())
        // A refused login leaves the repository without a token.
        assertNull(repo.token)
        assertEquals(400, repo.signUp(SignUpBody("", "pw1"))!!.code())
        assertEquals(400, repo.login(LoginBody("", "pw1"))!!.code())
    }
}
