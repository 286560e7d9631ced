package app.ui

import androidx.compose.runtime.MutableState
import app.points.AiService
import com.pellaren.sdk.adunion.api.BYADUnionSDK
import kotlinx.coroutines.delay
import v3.SingletonHolder

/**
 * Updates the personalized recommendation toggle state.
 * Operations include:
 * - A countdown that decrements the state once per second while enabled.
 * - Synchronizes the recommendation flag to the ad SDK.
 */
class PersonalRecommendJob(
    private val variant: Int,
    private val enabled: Boolean,
    private val target: Any,
) {
    suspend fun run() {
        when (variant) {
            0 -> {
                // Target must be a MutableState<Int> here and an AiService otherwise, or the cast
                // throws.
                val countdown = target as MutableState<Int>
                if (enabled) {
                    // Value is re-read each tick; starting at 3 gives three one-second steps to 0,
                    // while 0 or less returns at once.
                    while (countdown.value > 0) {
                        delay(1000)
                        countdown.value -= 1
                    }
                }
            }
            else -> {
                val manager = target as AiService
                manager.updateRecommend(enabled)
                // Ensures the holder is initialised before the SDK call.
                SingletonHolder
                BYADUnionSDK.getInstance().setPersonalRecommend(enabled)
            }
        }
    }
}
