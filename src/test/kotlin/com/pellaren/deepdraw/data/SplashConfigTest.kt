/*
 * Exercises SplashConfigManager's 30-day activity bitmap, user tags, weights and display interval,
 * all of which live in DataStoreHelper keys. The first test uses the config the backend serves;
 * the second uses one stored under last_config_data, then an unreadable one. Days are moved by
 * rewriting the stored dates and times, not the clock: recordActivity shifts the bitmap by the
 * number of days since last_activity_date and sets bit 0.
 */
package com.pellaren.deepdraw.data

import app.model.ComplexStrategy
import app.model.StrategyEntry
import app.splash.ads.SplashConfigManager
import app.splash.ads.UserTag
import common.currentTimeMillis
import common.formatDate
import kotlinx.coroutines.runBlocking
import network.appJson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import util.DataStoreHelper as store

class SplashConfigTest : BackendCase() {
    private val day = 86_400_000L
    /**
     * A timestamp n whole days before now, used to backdate stored dates.
     */
    private fun daysAgo(n: Int) = currentTimeMillis() - n * day

    @Test fun mockConfigTagsBitmapAndIntervalsOverDays() = runBlocking {
        // The first record on a fresh store sets only bit 0.
        SplashConfigManager.recordActivity()
        assertEquals(1, store.getInt("active_bitmap_30", 0))
        assertEquals(listOf(UserTag.NOT_DEEP_ACTIVATION, UserTag.NEW), SplashConfigManager.calculateUserTags())
        assertEquals(3, SplashConfigManager.getWeight()) // kpws special for "new"
        assertEquals("1024", SplashConfigManager.getSid())
        assertTrue(SplashConfigManager.shouldShowSplash())
        assertFalse(SplashConfigManager.isInUserTags())

        // the next day, then three days later
        store.putLong("first_install_time", daysAgo(4))
        store.putString("last_activity_date", daysAgo(1).formatDate())
        SplashConfigManager.recordActivity()
        // Last active yesterday: 0b1 shifted by 1 is 0b10, and setting bit 0 gives 0b11.
        assertEquals(0b11, store.getInt("active_bitmap_30", 0))
        store.putString("last_activity_date", daysAgo(3).formatDate())
        SplashConfigManager.recordActivity()
        // Three days since the last activity: 0b11 shl 3 is 0b11000, and setting bit 0 gives
        // 0b11001.
        assertEquals(0b11001, store.getInt("active_bitmap_30", 0))
        SplashConfigManager.recordActivity() // same day: unchanged
        assertEquals(0b11001, store.getInt("active_bitmap_30", 0))

        // three active days (fudays 3) make a frequent user, one of the kpenfor tags
        assertEquals(UserTag.FREQUENT, SplashConfigManager.getUserGroup())
        assertTrue(SplashConfigManager.isInUserTags())
        assertEquals(5, SplashConfigManager.getWeight()) // kpws default
        // Splash was shown 29 minutes ago; with a 30-minute interval it is refused, and at 31
        // minutes it is allowed.
        store.putLong("last_splash_time", currentTimeMillis() - 29 * 60_000)
        assertFalse(SplashConfigManager.shouldShowSplash()) // kpim default 30 min
        store.putLong("last_splash_time", currentTimeMillis() - 31 * 60_000)
        assertTrue(SplashConfigManager.shouldShowSplash())

        // seven days in a row (ludays 7): loyal, weight 7, interval 15 min
        store.putInt("active_bitmap_30", 0b1111111)
        assertEquals(UserTag.LOYAL, SplashConfigManager.getUserGroup())
        assertEquals(7, SplashConfigManager.getWeight())
        // 16 minutes is past the loyal interval of 15.
        store.putLong("last_splash_time", currentTimeMillis() - 16 * 60_000)
        assertTrue(SplashConfigManager.shouldShowSplash())

        // back after more than radays (3) days away, and deep activation after damins (3) rewards
        store.putInt("active_bitmap_30", 1)
        // The previous activity was 4 days back, beyond radays 3.
        store.putString("last_last_activity_date", daysAgo(4).formatDate())
        assertEquals(UserTag.REACTIVATION, SplashConfigManager.getUserGroup())
        // Three rewards reach damins, and DEEP_ACTIVATION then wins over REACTIVATION.
        store.putInt("reword_count", 3)
        assertEquals(UserTag.DEEP_ACTIVATION, SplashConfigManager.getUserGroup())

        // a day 29 days back leaves the 30-day window two days later
        store.putInt("active_bitmap_30", (1 shl 29) or 1)
        store.putString("last_activity_date", daysAgo(2).formatDate())
        SplashConfigManager.recordActivity()
        assertEquals(0b101, store.getInt("active_bitmap_30", 0))
    }

    @Test fun storedConfigWithoutStrategiesFallsBack() = runBlocking {
        // ext gives sid and adSwitch, but there are no strategy lists, so the weight falls back to
        // 5 and the interval to 25 minutes.
        store.putString(
            "last_config_data",
            """{"code":2000,"data":{"adList":[{"ext":{"sid":"7","adSwitch":"1","damins":"3","radays":"3","ludays":"7","fudays":"3"}}]}}""",
        )
        SplashConfigManager.recordActivity()
        assertEquals("7", SplashConfigManager.getSid())
        assertTrue(SplashConfigManager.isAdSwitchOn())
        assertEquals(5, SplashConfigManager.getWeight())
        store.putLong("last_splash_time", currentTimeMillis() - 24 * 60_000)
        assertFalse(SplashConfigManager.shouldShowSplash()) // 25 minutes
        store.putLong("last_splash_time", currentTimeMillis() - 26 * 60_000)
        assertTrue(SplashConfigManager.shouldShowSplash())

        // An unparsable config gives an empty adList instead of an exception.
        store.putString("last_config_data", "not json")
        assertEquals(emptyList<Any>(), SplashConfigManager.loadConfig().adList)
        SplashConfigManager.recordActivity() // no ads: the default tags
        assertEquals(UserTag.DEFAULT, SplashConfigManager.getUserGroup())
        assertFalse(SplashConfigManager.isInUserTags())
        assertTrue(SplashConfigManager.shouldShowSplash())

        // the first commit's ComplexStrategy reads the same entries
        val strategy = appJson.decodeFromString(ComplexStrategy.serializer(), """{"special":[{"ef":["loyal"],"ws":"7"}]}""")
        assertEquals(listOf("loyal") to 7, (strategy.special.single() as StrategyEntry).let { it.tags to it.valueFor("ws") })
        assertEquals(strategy.special.size, appJson.decodeFromString(ComplexStrategy.serializer(), appJson.encodeToString(ComplexStrategy.serializer(), strategy)).special.size)
    }
}
