/*
 * Runs the authentication service against LocalAuthenticationServer, composed in the platform's
 * order: identification, networking bound to that identity, telemetry, device info, then
 * authentication. The server's URL reaches the service through the platform.authentication.url
 * system property. Each start call acts as one app launch over the same stored state, so a second
 * start can authenticate the account the first one created. The createOrAuthenticate and
 * switchToRemote helpers turn callback APIs into return values by idling the main looper until a
 * latch is released.
 */
package com.beltatia.platform.services

import android.app.Activity
import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.PlatformEnvironment
import com.beltatia.platform.api.authentication.AuthenticationError
import com.beltatia.platform.api.authentication.AuthenticationSuccess
import com.beltatia.platform.api.authentication.CreateOrAuthenticateError
import com.beltatia.platform.services.authentication.AuthenticationServiceInternal
import com.beltatia.platform.services.identification.IdentificationInternal
import com.beltatia.platform.services.networking.NetworkingConfig
import com.beltatia.platform.services.networking.NetworkingPlatformHosts
import com.beltatia.platform.services.platform.builder.composers.AuthenticationComposer
import com.beltatia.platform.services.platform.builder.composers.DeviceInfoComposer
import com.beltatia.platform.services.platform.builder.composers.IdentificationComposer
import com.beltatia.platform.services.platform.builder.composers.NetworkingComposer
import com.beltatia.platform.services.platform.builder.composers.TelemetryComposer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import localservers.LocalAuthenticationServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AuthenticationServiceTest {
    /**
     * The server starts and its URL is published when the test instance is built, before any start
     * call reads the property; JUnit builds a new instance per test, so each test gets its own
     * server.
     */
    private val server = LocalAuthenticationServer.start().also { System.setProperty("platform.authentication.url", it.url()) }

    @After
    fun stop() {
        server.stop()
        // Clears the property so a later test does not pick up the URL of this stopped server.
        System.clearProperty("platform.authentication.url")
    }

    /** One app start: the services as the platform composes them, with 127.0.0.1 among the platform hosts. */
    private fun start(): Pair<IdentificationInternal, AuthenticationServiceInternal> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The cast to Outcome.Success makes a failed composition throw ClassCastException and fail
        // the test.
        val identification = (IdentificationComposer.INSTANCE.make(activity, "game", PlatformEnvironment.STAGING, null) as Outcome.Success).value
        // Appends the loopback address to a copy of the default platform hosts, so requests to the
        // local server count as platform requests.
        val config = NetworkingConfig(platformHosts = NetworkingPlatformHosts.INSTANCE.hosts + "127.0.0.1")
        val networking = NetworkingComposer.INSTANCE.make(config, null, null, null)
        // The identity is bound before telemetry and authentication are composed on top of this
        // networking instance.
        networking.bindIdentity(identification)
        val telemetry = TelemetryComposer.INSTANCE.make(activity, identification, networking, null)
        val deviceInfo = DeviceInfoComposer.INSTANCE.make(activity, "GPU")
        return identification to (AuthenticationComposer.INSTANCE.make(activity, identification, networking, deviceInfo, telemetry) as Outcome.Success).value
    }

    private fun createOrAuthenticate(authentication: AuthenticationServiceInternal): Outcome<AuthenticationSuccess, CreateOrAuthenticateError> {
        val done = CountDownLatch(1)
        var outcome: Outcome<AuthenticationSuccess, CreateOrAuthenticateError>? = null
        authentication.createOrAuthenticate { outcome = it; done.countDown() }
        // Waits in 10 ms slices, idling the main looper between them so callbacks posted there can
        // run; there is no overall deadline, so a callback that never comes hangs the test.
        while (!done.await(10, TimeUnit.MILLISECONDS)) ShadowLooper.idleMainLooper()
        return outcome!!
    }

    @Test
    fun theFirstStartCreatesTheAccountAndTheNextAuthenticatesIt() {
        val (identification, first) = start()
        // player!! requires the success value to carry a player.
        val created = (createOrAuthenticate(first) as Outcome.Success).value.player!!
        assertTrue(first.isAuthenticated)
        // Creating the account writes its id and token into the identification's player.
        assertEquals(created.accountId, identification.player.accountId)
        assertEquals(created.authenticationToken, identification.player.authenticationToken)

        // The second start reads the state the first one stored, so its call authenticates the
        // existing account and returns the same account id.
        val (_, next) = start()
        val authenticated = (createOrAuthenticate(next) as Outcome.Success).value.player!!
        assertEquals(created.accountId, authenticated.accountId)
        assertTrue(next.isAuthenticated)
    }

    @Test
    fun aRemoteSwitchIsRefusedWithoutTheAccountsToken() {
        val (identification, authentication) = start()
        val created = (createOrAuthenticate(authentication) as Outcome.Success).value.player!!
        // A wrong token makes the server answer 401, which surfaces as statusCode on the
        // AccountSwitchError.
        val refused = switchToRemote(authentication, created.accountId, "not-the-token")
        assertEquals(401, (refused as Outcome.Failure).error.statusCode)
        assertTrue(switchToRemote(authentication, created.accountId, created.authenticationToken) is Outcome.Success)
        // After the switch with the correct token, the identification holds that account's token.
        assertEquals(created.authenticationToken, identification.player.authenticationToken)
    }

    private fun switchToRemote(authentication: AuthenticationServiceInternal, id: String, token: String): Outcome<AuthenticationSuccess, AuthenticationError.AccountSwitchError> {
        val done = CountDownLatch(1)
        var outcome: Outcome<AuthenticationSuccess, AuthenticationError.AccountSwitchError>? = null
        authentication.switchToRemoteAccount(id, token) { outcome = it; done.countDown() }
        while (!done.await(10, TimeUnit.MILLISECONDS)) ShadowLooper.idleMainLooper()
        return outcome!!
    }

    @Test
    fun anUnreachableServiceLeavesThePlayerUnauthenticated() {
        val (_, authentication) = start()
        // With the server stopped the request cannot connect; the failure comes back as an
        // AccountCreationError and isAuthenticated stays false.
        server.stop()
        val outcome = createOrAuthenticate(authentication)
        assertTrue((outcome as Outcome.Failure).error is AuthenticationError.AccountCreationError)
        assertFalse(authentication.isAuthenticated)
    }
}
