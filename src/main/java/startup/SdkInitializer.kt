/*
 * Holds the one shared init state and the callbacks queued while InitTask works. invokeCallback
 * either answers at once from the stored result or queues the callback. complete stores the
 * result, flips the state and drains the queue under the same lock, so a callback cannot be queued
 * after the drain and missed. Every answer is posted to the main thread rather than run inline.
 */
package startup

import android.util.Log
import com.pellaren.sdk.adunion.api.BYAdError
import com.pellaren.sdk.adunion.api.OnBYSDKInitializeCompleteCallback
import common.AdLogHolder
import common.AggregateLoadState
import thread.MainThread
import java.util.concurrent.atomic.AtomicReference

/** The state of the SDK's init and the callbacks waiting for its end. */
object SdkInitializer {

    val state = AtomicReference(AggregateLoadState.UnStart)

    private val waiting = ArrayList<OnBYSDKInitializeCompleteCallback>()

    /**
     * Written under the waiting lock before the state flips, so a caller that reads LoadFail there
     * always sees this error.
     */
    private var error: BYAdError? = null

    /** Reports a finished init to the callback at once; while init runs, the callback waits for its end. */
    fun invokeCallback(appId: String, callback: OnBYSDKInitializeCompleteCallback) {
        AdLogHolder.logger.log(Log.INFO, "init of $appId: ${state.get()}")
        synchronized(waiting) {
            when (state.get()) {
                AggregateLoadState.LoadSuccess -> report(callback, null)
                AggregateLoadState.LoadFail -> report(callback, error)
                else -> waiting.add(callback)
            }
        }
    }

    /** Ends the running init with success (error null) or failure and reports to the waiting callbacks. */
    internal fun complete(error: BYAdError?) {
        val callbacks = synchronized(waiting) {
            this.error = error
            state.set(if (error == null) AggregateLoadState.LoadSuccess else AggregateLoadState.LoadFail)
            waiting.toList().also { waiting.clear() }
        }
        callbacks.forEach { report(it, error) }
    }

    private fun report(callback: OnBYSDKInitializeCompleteCallback, error: BYAdError?) {
        MainThread.runOnUi {
            if (error == null) callback.onInitializeSuccess() else callback.onInitializeFail(error)
        }
    }
}
