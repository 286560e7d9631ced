package app.ui

import app.points.BannerHolder

class PageLoadSuspendLambda(
    private val kind: Int,
    private val source: BannerHolder
) {
    /**
     * Kinds 0 and 1 both load, 2 refreshes, any other pauses.
     */
    suspend fun invokeSuspend() {
        when (kind) {
            0, 1 -> source.load()
            2 -> source.refresh()
            else -> source.pause(10)
        }
    }
}
