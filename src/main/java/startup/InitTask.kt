/*
 * Runs the ad SDK's init once for all callers. Every task queues its callback with SdkInitializer.
 * Only the task that moves the shared state from UnStart to Loading goes on to post the init
 * request, check the reply's code, apply the caller's policy options and load the user. That task
 * then ends the init through SdkInitializer.complete, which answers every queued callback,
 * including those of tasks that lost the race.
 */
package startup

import android.content.Context
import android.util.Log
import com.pellaren.sdk.adunion.api.AdFailException
import com.pellaren.sdk.adunion.api.BYADUnionSDK
import com.pellaren.sdk.adunion.api.BYAdError
import com.pellaren.sdk.adunion.api.BYSDKInitializeParameters
import com.pellaren.sdk.adunion.api.OnBYSDKInitializeCompleteCallback
import com.pellaren.sdk.adunion.request.EmptyContentException
import com.pellaren.sdk.adunion.request.InitData
import com.pellaren.sdk.adunion.request.InvalidCodeException
import common.AdLogHolder
import common.AggregateLoadState
import common.UserStore
import core.AdErrorCode
import core.AdPolicyManager
import core.FailReason
import net.ApiRequest
import org.json.JSONException
import org.json.JSONObject

/**
 * kind 0: the SDK's init. Sends the app id, token and channel to the ad server, takes its channel,
 * alliances and reward policies, applies the init options, loads the user and reports the result.
 */
class InitTask(
    private val kind: Int,
    private val context: Context,
    private val parameters: BYSDKInitializeParameters,
    private val callback: OnBYSDKInitializeCompleteCallback
) : Runnable {

    /**
     * Only kind 0 does any work; any other kind returns at once.
     */
    override fun run() {
        when (kind) {
            0 -> initialize()
        }
    }

    private fun initialize() {
        // Only one task runs an init; one that finds it started reports through the initializer.
        val started = SdkInitializer.state.compareAndSet(AggregateLoadState.UnStart, AggregateLoadState.Loading)
        // Called before the early return so a losing task is still answered; the winner's own
        // callback is queued too, since the state is already Loading.
        SdkInitializer.invokeCallback(parameters.appId, callback)
        if (!started) return
        try {
            val body = JSONObject()
                .put("appId", parameters.appId)
                .put("token", parameters.token)
                .put("appChannel", parameters.appChannel)
                .put("packageName", context.packageName)
                .put("sdkVersion", BYADUnionSDK.getInstance().getSDKVersion())
            val request = ApiRequest(ApiRequest.baseUrl + "sdk/init", body.toString())
            val content = request.execute()
            // A blank reply becomes EmptyContentException, so it maps to EmptyContent rather than
            // to a JSON error.
            if (content.isBlank()) throw EmptyContentException(request)
            // A failed reply may come without "data", which InitData needs: its code is read first.
            val root = JSONObject(content)
            // Any code but 2000, say 4001, throws InvalidCodeException and maps to InvalidContent;
            // a reply without code throws JSONException, which maps the same way.
            if (root.getInt("code") != SUCCESS_CODE) throw InvalidCodeException(root.getInt("code"), root.optString("msg", ""))
            val data = InitData(root)

            // Reached only after a successful reply, so a failed init does not apply these options
            // here.
            AdPolicyManager.setPersonalRecommend(parameters.personalRecommend)
            AdPolicyManager.policyId = parameters.policyId
            data.allianceList?.forEach {
                AdLogHolder.logger.log(Log.INFO, "alliance ${it.promotion}: ${it.appId}")
            }
            UserStore.load(context.applicationContext)
            SdkInitializer.complete(null)
        } catch (e: Exception) {
            // Anything but an empty reply, a bad code or bad JSON, including a failure thrown by
            // execute, is reported as Network.
            val reason = when (e) {
                is EmptyContentException -> FailReason.EmptyContent
                is InvalidCodeException, is JSONException -> FailReason.InvalidContent
                else -> FailReason.Network
            }
            val error = AdFailException(AdErrorCode.InitFail, "init ${parameters.appId}: $e", reason, e)
            AdLogHolder.logger.error(error.message ?: "")
            SdkInitializer.complete(BYAdError(error))
        }
    }

    private companion object {
        const val SUCCESS_CODE = 2000
    }
}
