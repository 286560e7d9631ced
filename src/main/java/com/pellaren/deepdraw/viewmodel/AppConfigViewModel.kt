/*
 * Loads the splash configuration and decides what the splash screen shows. Creating the view model
 * increments a stored launch count. loadSplashConfig puts the config in a StateFlow and saves the
 * splash interval, and the check methods read the count and times back from DataStore.
 */
package com.pellaren.deepdraw.viewmodel

import common.currentTimeMillis
import util.DataStoreHelper
import util.Tracker
import util.PreferenceFlow
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import model.AppConfigDetail
import repository.AppRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext

@StabilityInferred(parameters = 0)
class AppConfigViewModel : ViewModel() {

    companion object {

        // 统计启动次数
        suspend fun incrementLaunchCount(viewModel: AppConfigViewModel) {
            // The count defaults to 0 when nothing is stored, so the first launch stores 1 and the
            // next stores 2.
            val launchCount =
                DataStoreHelper.getInt(DataStoreHelper.dataStore(), "launch_count", 0)
            DataStoreHelper.setInt(DataStoreHelper.dataStore(), "launch_count", launchCount + 1)
        }
    }

    private val repository: AppRepository = GlobalContext.get().get()

    // 配置状态
    private val _configState = MutableStateFlow<AppConfigDetail?>(null)

    // 重试参数
    private var retryDelayMs = 1000L

    init {
        viewModelScope.launch {
            incrementLaunchCount(this@AppConfigViewModel)
        }
    }

    // 加载配置（带重试机制）
    suspend fun loadSplashConfig() {
        val result = repository.fetchSplashConfig()
        Tracker.trackApi("2005", "", result.exceptionOrNull())

        if (result.isSuccess) {
            val response = result.getOrThrow()
            _configState.value = response.config // 更新 StateFlow
            response.config?.splash?.intervalMinutes?.let {
                // Minutes become milliseconds: 30 minutes gives 30 * 60 * 1000 = 1,800,000. A
                // missing config, splash or interval leaves the stored value as it is.
                val intervalTime = it * 60 * 1000L
                DataStoreHelper.setLong(DataStoreHelper.dataStore(), "splash_interval_time", intervalTime)
            }
        }

        // 结果是错误的话，延迟加倍后重试
        result.exceptionOrNull()?.let {
            // Each failure doubles the wait (2 s, then 4 s, then 8 s), and the call recurses, so
            // it returns only after a fetch succeeds.
            retryDelayMs *= 2
            delay(retryDelayMs)
            loadSplashConfig()
        }
    }

    // 检查是否是新用户
    suspend fun isNewUser(): Boolean {
        val launchCount =
            DataStoreHelper.getInt(DataStoreHelper.dataStore(), "launch_count", 0)
        // A count below 2 means at most one launch has been recorded.
        return launchCount < 2
    }

    // 检查时间间隔是否符合要求
    suspend fun isSplashIntervalExpired(): Boolean {
        val intervalTime =
            PreferenceFlow(DataStoreHelper.dataStore().data, "splash_interval_time", 0L)
                .first()

        val savedTime =
            PreferenceFlow(DataStoreHelper.dataStore().data, "last_splash_time", 0L)
                .first()

        return currentTimeMillis() - savedTime > intervalTime
    }

    // 是否展示开屏广告
    suspend fun shouldShowSplashAd(): Boolean {
        // 1. 检查广告开关是否开启
        if (_configState.value?.splashSwitch != "1") {
            return true // 默认展示开屏图
        }

        // 2. 检查是否是新用户
        if (isNewUser()) {
            return false
        }

        return true
    }

    // 是否开启广告了？
    fun isAdSwitchOn(): Boolean {
        // Reads adSwitch in the splash section, a separate flag from the top-level splashSwitch
        // that shouldShowSplashAd uses; returns false while no config is loaded.
        return _configState.value?.splash?.adSwitch == "1"
    }
}
