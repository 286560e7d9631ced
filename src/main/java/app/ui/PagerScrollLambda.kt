/*
 * Scrolls a PagerState to a page picked by variant: 0 goes to page 0, 1 to page 2, and any other
 * value to page 1; invoke suspends, so it must run in a coroutine.
 */
package app.ui

import androidx.compose.foundation.pager.PagerState

internal class PagerScrollLambda(private val variant: Int, private val pagerState: PagerState) {
    suspend fun invoke(){
        pagerState.scrollToPage(when(variant) {
            0 -> 0
            1 -> 2
            else -> 1
        })
    }

}
