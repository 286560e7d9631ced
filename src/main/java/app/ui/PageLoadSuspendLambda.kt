package app.ui

import app.points.BannerHolder

class PageLoadSuspendLambda(
    private val switchId: Int,
    private val source: BannerHolder
) {
    /**
     * Ids 0 and 1 both load, 2 refreshes, any other pauses.
     */
    suspend fun invokeSuspend() {
        when (switchId) {
            0, 1 -> source.load()
            2 -> source.refresh()
            else -> source.pause(10)
        }
    }
}
