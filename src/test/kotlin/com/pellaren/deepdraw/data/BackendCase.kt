/*
 * Base class for Robolectric tests that need the app's Koin graph. Before each test it installs a
 * fresh AppBackend and starts Koin with appModule on the application context; after each test it
 * stops Koin and closes the backend. Subclasses resolve components with koin(), poll asynchronous
 * results with waitUntil, and log in with login(), which itself depends on waitUntil and on the
 * backend's issued codes.
 */
package com.pellaren.deepdraw.data

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.pellaren.deepdraw.di.appModule
import com.pellaren.deepdraw.viewmodel.UserLoginViewModel
import kotlinx.coroutines.runBlocking
import network.UserRepository
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.AppBackend

/** Starts the backend stand-in and Koin with the app's module around each test. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
abstract class BackendCase {
    /**
     * Assigned anew in startBackend for every test. Subclasses read codes, counters, failure
     * queues and the clock from it.
     */
    lateinit var backend: AppBackend

    @Before fun startBackend() {
        // install() returns the backend itself, so it can be assigned in the same expression.
        backend = AppBackend().install()
        startKoin { androidContext(ApplicationProvider.getApplicationContext()); modules(appModule) }
    }

    @After fun stopBackend() {
        stopKoin()
        backend.close()
    }

    /**
     * Resolves T from the global Koin context, so it works only between startBackend and
     * stopBackend.
     */
    inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

    /** Runs the main looper and lets background threads work until [done]. */
    fun waitUntil(timeoutMs: Long = 5000, done: suspend () -> Boolean) {
        // The deadline is measured on the real wall clock, not on the backend's clock.
        val end = System.currentTimeMillis() + timeoutMs
        // done is a suspend lambda, so each check runs in its own runBlocking.
        while (!runBlocking { done() }) {
            // Throws IllegalStateException("timed out") once the deadline has passed and done is
            // still false.
            check(System.currentTimeMillis() < end) { "timed out" }
            // Runs the tasks posted to the main looper, which Robolectric would otherwise hold
            // back while the test thread loops; the sleep gives background threads time to work.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Logs [phone] in through the view model with the code the stand-in sent, and waits for the
     * points update that follows a login (its last kind, AI-effects).
     */
    suspend fun login(phone: String = "13812345678"): UserLoginViewModel {
        koin<UserRepository>().sendCode(phone).getOrThrow()
        val vm = koin<UserLoginViewModel>()
        vm.effectPoints.value = vm.effectPoints.value.copy(currentPoints = -1)
        vm.loginWithPhone(phone, backend.codeFor(phone)!!).getOrThrow()
        waitUntil { vm.effectPoints.value.currentPoints == backend.featurePoints.getValue("AI-effects").second }
        return vm
    }
}
