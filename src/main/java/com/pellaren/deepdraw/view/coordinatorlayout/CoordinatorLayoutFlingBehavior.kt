/*
 * Wraps another FlingBehavior so a fling can carry over to a second scrollable. The delegate
 * flings first and CoordinatorState is told the fling ended; any negative leftover velocity is
 * then replayed on the ScrollableState that stateProvider returns.
 */
package com.pellaren.deepdraw.view.coordinatorlayout

import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.gestures.ScrollableState
import coordinator.CoordinatorState

/**
 * 处理Fling事件
 */
class CoordinatorLayoutFlingBehavior(
    private val delegate: FlingBehavior,
    private val state: CoordinatorState,
    private val stateProvider: () -> ScrollableState?
) : FlingBehavior {

    override suspend fun ScrollScope.performFling(initialVelocity: Float): Float {
        val delegateVelocity = with(delegate) {
            performFling(initialVelocity)
        }

        state.onFlingFinished()

        // 当前列表滑动完成后，如果剩余速度小于0，则交给另一个列表继续消费
        return if (delegateVelocity < 0f) {
            // If stateProvider returns null, the leftover velocity is not replayed, but 0 is still
            // returned as if it were fully consumed.
            stateProvider()?.scroll {
                with(delegate) {
                    performFling(delegateVelocity)
                }
            }
            0f
        } else {
            delegateVelocity
        }
    }
}
