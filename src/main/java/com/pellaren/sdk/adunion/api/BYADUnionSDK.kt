/*
 * Public entry point of the SDK: a lazily created singleton that runs initialization on a
 * background executor and blocks later settings until that run succeeds. initialize reads the
 * shared SdkInitializer.state. A failed run is reset so it can run again, a run that is in
 * progress or finished only reports to the callback, and in any other case an InitTask is queued.
 * isInitSuccess reads that same state. setPersonalRecommend and setPolicyId silently do nothing
 * until the state is LoadSuccess.
 */
package com.pellaren.sdk.adunion.api

import startup.InitTask
import startup.SdkInitializer
import core.AdPolicyManager
import android.content.Context
import androidx.annotation.Keep
import common.AdLogHolder
import common.AggregateLoadState
import common.UserStore

/**
 * SDK全局实例
 */
@Keep
open class BYADUnionSDK private constructor() {

    companion object {

        /**
         * Volatile, so the inner null check in getInstance sees an instance that another thread
         * has already published.
         */
        @Volatile
        private var instance: BYADUnionSDK? = null

        /**
         * 获取SDK全局实例
         * @return BYADUnionSDK
         */
        @Keep
        @JvmStatic
        fun getInstance(): BYADUnionSDK {
            // Double-checked locking: the lock is taken only while no instance exists. The inner
            // check stops two threads that both passed the outer check from creating two
            // instances.
            if (instance == null) {
                synchronized(BYADUnionSDK::class.java) {
                    if (instance == null) {
                        instance = BYADUnionSDK()
                    }
                }
            }
            return instance!!
        }

        /**
         * 开启调试日志
         * @param loggable 是否开启
         */
        @Keep
        @JvmStatic
        fun setLoggable(loggable: Boolean) {
            if (loggable) {
                AdLogHolder.setLoggable(true)
                return
            }
            // Turning logging off calls AdLogHolder only when logging is on now. Turning it on
            // always calls through.
            if (AdLogHolder.loggable.get()) {
                AdLogHolder.setLoggable(false)
            }
        }
    }

    /**
     * 获取SDK版本
     * @return String sdk版本号
     */
    @Keep
    fun getSDKVersion(): String {
        return "1.6.4"
    }

    /**
     * 获取用户ID,请在[initialize]之后调用
     * @return String 用户id
     */
    @Keep
    fun getUid(): String {
        // Returns an empty string while UserStore has no current user.
        if (UserStore.currentUser() != null) {
            return UserStore.uid()
        }
        return ""
    }

    /**
     * Sdk初始化
     * @param context Context 必填项
     * @param parameters BYSDKInitializeParameters 初始化[parameters]对象
     * @param callback OnBYSDKInitializeCompleteCallback sdk初始化结果回调
     */
    @Keep
    fun initialize(
            context: Context,
            parameters: BYSDKInitializeParameters,
            callback: OnBYSDKInitializeCompleteCallback
    ) {
        // Moves a failed state back to UnStart so that this call can retry. Any other state is
        // left as it is.
        SdkInitializer.state.compareAndSet(AggregateLoadState.LoadFail, AggregateLoadState.UnStart)
        if (SdkInitializer.state.get() != AggregateLoadState.UnStart) {
            // 初始化已在进行或已完成
            SdkInitializer.invokeCallback(parameters.appId, callback)
            return
        }

        // Runs on UserStore's executor, so initialize returns before the work is done. The
        // callback goes to the task with the context and parameters.
        UserStore.initExecutor.execute(InitTask(0, context, parameters, callback))
    }

    /**
     * Sdk是否初始化成功
     * @return Boolean true：成功，false：失败
     */
    @Keep
    fun isInitSuccess(): Boolean {
        return SdkInitializer.state.get() == AggregateLoadState.LoadSuccess
    }

    /**
     * 是否个性化推荐
     * @param personalRecommend Boolean
     */
    @Keep
    fun setPersonalRecommend(personalRecommend: Boolean) {
        // A call made before a successful initialization is dropped, not kept for later.
        if (!isInitSuccess()) return
        AdPolicyManager.setPersonalRecommend(personalRecommend)
    }

    /**
     * 设置广告服务策略id
     * @param policyId String 策略id
     */
    @Keep
    fun setPolicyId(policyId: String?) {
        if (!isInitSuccess()) return

        AdPolicyManager.policyId = policyId!!
    }

}
