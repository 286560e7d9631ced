/*
 * Links a child's scroll gestures to a CoordinatorState. While offset is below maxOffset, upward
 * vertical drags go to the state's scrollableState before the child sees them. Downward distance
 * the child leaves unused goes to the state afterwards, and a fling still marked active is closed
 * once the child's fling ends.
 */
package com.pellaren.deepdraw.view.coordinatorlayout

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity
import coordinator.CoordinatorState

/**
 * 处理双Scroller的拖拽事件
 */
class CoordinatorStateNestedScrollConnection(
    private val state: CoordinatorState
) : NestedScrollConnection {

    /**
     * 处理列表上滑过程
     */
    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        // 1. 横向滑动不需要处理，让子控件自己处理

        // 2. 向上滑动且偏移未达到最大值时，先由状态消费

        return if (available.x != 0f) {
            Offset.Zero
        } else {
            if (available.y < 0f &&
                state.offset.floatValue < state.maxOffset.floatValue
            ) {
                // dispatchRawDelta returns the part of the delta the state actually took, so only
                // that part is reported as consumed and the rest is passed on to the child.
                val consumed = state.scrollableState.dispatchRawDelta(available.y)
                available.copy(y = consumed)
            } else {
                Offset.Zero
            }
        }
    }

    override fun onPostScroll(
        consumed: Offset,
        available: Offset,
        source: NestedScrollSource
    ): Offset {
        //  只处理列表向下滚动，将子列表未消费的距离交给状态消费
        return if (available.y > 0) {
            val ret = state.scrollableState.dispatchRawDelta(available.y)
            available.copy(y = ret)
        } else {
            Offset.Zero
        }
    }

    override suspend fun onPostFling(
        consumed: Velocity,
        available: Velocity
    ): Velocity {
        if (state.isFlinging.value) {
            state.onFlingFinished()
        }

        return super.onPostFling(consumed, available)
    }
}
