/*
 * Runs the splash screen's decisions as free functions over Compose states. splashEffect loads the
 * config, then either fills adId, sid and ended for the ad, routes to Main, or raises the prompt
 * when the config times out. The ad's functions track it and then clear adId and sid; the ones
 * that end the ad also route to Main. retrySplash and leaveSplash answer the prompt.
 */
package app.ui

import androidx.compose.runtime.MutableState
import app.navigation.PageRouter
import app.splash.ads.SplashConfigManager
import common.currentTimeMillis
import com.pellaren.deepdraw.viewmodel.AppConfigViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.core.context.GlobalContext
import util.DataStoreHelper
import util.Tracker

/** How long the splash waits for the config before it offers to retry. */
const val SPLASH_CONFIG_TIMEOUT_MS = 3_000L

// The splash flow. adId and sid hold the splash ad that is showing (both empty when none is).

/**
 * Records today's activity, loads the splash config and decides: the splash ad when the config's ad
 * switch is on, the user is not new, both intervals have passed and the user's group is one the ad
 * is for (ended = true: the overlay shows), else Main. A config that doesn't load in time opens the
 * prompt.
 */
suspend fun splashEffect(
    router: PageRouter,
    adId: MutableState<String>,
    sid: MutableState<String>,
    ended: MutableState<Boolean>,
    prompt: MutableState<Boolean>,
) {
    val appConfig = GlobalContext.get().get<AppConfigViewModel>()
    SplashConfigManager.recordActivity()
    // Timed on a background dispatcher, so the time is the clock's even where the UI's time is a test's.
    val loaded = withContext(Dispatchers.Default) { withTimeoutOrNull(SPLASH_CONFIG_TIMEOUT_MS) { appConfig.loadSplashConfig() } }
    // A null result, from the timeout or from the load itself, raises the prompt and stops here;
    // neither the ad nor Main is chosen until the user retries or leaves.
    if (loaded == null) {
        prompt.value = true
        return
    }
    // The checks run left to right and stop at the first false one, so the SplashConfigManager
    // checks run only when the config allows an ad.
    if (appConfig.isAdSwitchOn() && appConfig.shouldShowSplashAd() && appConfig.isSplashIntervalExpired() &&
        SplashConfigManager.isInUserTags() && SplashConfigManager.shouldShowSplash()
    ) {
        // Takes the first ad of the loaded config; sid is read here, so later events carry the
        // same pair.
        adId.value = SplashConfigManager.config.adList.first().adId
        sid.value = SplashConfigManager.getSid()
        ended.value = true
    } else {
        router.showMain()
    }
}

/** The splash ad is showing: its time is recorded for the interval rule. */
suspend fun splashAdEffect(adId: MutableState<String>, sid: MutableState<String>) {
    DataStoreHelper.setLong(DataStoreHelper.dataStore(), "last_splash_time", currentTimeMillis())
    // The event payload joins adId and sid with a colon.
    Tracker.trackEvent("splash_ad_show", "${adId.value}:${sid.value}")
}

fun dismissSplashAd(adId: MutableState<String>, sid: MutableState<String>) {
    // The event is sent before the ids are cleared, because clearing first would send an empty id.
    Tracker.trackEvent("splash_ad_dismiss", adId.value)
    clearSplashAd(adId, sid)
}

fun skipSplashAd(adId: MutableState<String>, sid: MutableState<String>) {
    Tracker.trackEvent("splash_ad_skip", adId.value)
    clearSplashAd(adId, sid)
}

/** The ad was tapped at (x, y): Main. */
fun openSplashAd(router: PageRouter, adId: MutableState<String>, sid: MutableState<String>, x: Int, y: Int) {
    // The payload adds the tap point; x 120 and y 340 give the id followed by @120,340.
    Tracker.trackEvent("splash_ad_open", "${adId.value}@$x,$y")
    clearSplashAd(adId, sid)
    router.showMain()
}

fun finishSplashAd(router: PageRouter, adId: MutableState<String>, sid: MutableState<String>) {
    // Ends without a tracking event, unlike dismiss, skip and open.
    clearSplashAd(adId, sid)
    router.showMain()
}

/** Closes the prompt and runs the splash flow again (restart flips, which restarts it). */
fun retrySplash(scope: CoroutineScope, prompt: MutableState<Boolean>, restart: MutableState<Boolean>) {
    scope.launch {
        prompt.value = false
        // Flipping rather than setting true changes the value on every retry, so an effect keyed
        // on restart runs again each time.
        restart.value = !restart.value
    }
}

/** Closes the prompt and leaves the app. */
fun leaveSplash(scope: CoroutineScope, router: PageRouter, prompt: MutableState<Boolean>) {
    scope.launch {
        prompt.value = false
        router.exit()
    }
}

private fun clearSplashAd(adId: MutableState<String>, sid: MutableState<String>) {
    adId.value = ""
    sid.value = ""
}
