/*
 * Checks AppConfigViewModel's launch counting and splash-ad rules against the test backend. Each
 * construction adds one to launch_count asynchronously, so tests poll for the count before relying
 * on it. loadSplashConfig stores the server's splash interval. The second test makes the first
 * config request fail, to show the retry delay and the new-user rule.
 */
package com.pellaren.deepdraw.data

import com.pellaren.deepdraw.viewmodel.AppConfigViewModel
import common.currentTimeMillis
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import util.DataStoreHelper as store

class AppConfigViewModelTest : BackendCase() {
    @Test fun launchCountConfigAndSplashRules() = runBlocking {
        AppConfigViewModel()
        waitUntil { store.getInt("launch_count", 0) == 1 }
        val vm = AppConfigViewModel() // the second launch
        // Before any config is loaded, the second launch already allows a splash ad.
        assertTrue(vm.shouldShowSplashAd()) // no config yet
        waitUntil { store.getInt("launch_count", 0) == 2 }
        assertFalse(vm.isNewUser())

        vm.loadSplashConfig()
        // 30 minutes in milliseconds. A last splash 10 minutes ago is within the interval; one 31
        // minutes ago is past it.
        assertEquals(30 * 60_000L, store.getLong("splash_interval_time", 0))
        assertTrue(vm.isAdSwitchOn())
        assertTrue(vm.shouldShowSplashAd())
        store.putLong("last_splash_time", currentTimeMillis() - 10 * 60_000)
        assertFalse(vm.isSplashIntervalExpired())
        store.putLong("last_splash_time", currentTimeMillis() - 31 * 60_000)
        assertTrue(vm.isSplashIntervalExpired())
    }

    @Test fun newUserGetsNoSplashAdAndFailedLoadsRetryLater() = runBlocking {
        val vm = AppConfigViewModel()
        waitUntil { store.getInt("launch_count", 0) == 1 }
        // One 500 from /app/config; loadSplashConfig still returns, after retrying.
        backend.failures["/app/config"] = mutableListOf(500)
        val start = currentTimeMillis()
        vm.loadSplashConfig()
        assertTrue(currentTimeMillis() - start >= 2000) // first retry after 2 s
        // A launch count of 1 marks a new user, who gets no splash ad.
        assertTrue(vm.isNewUser())
        assertFalse(vm.shouldShowSplashAd())
    }
}
