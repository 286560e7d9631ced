/*
 * Raises the loading flag around one sendRequest call, passing kind != 0 as its flag, and lowers
 * it even on failure.
 */
package app.ui

import app.points.AiService
import androidx.compose.runtime.MutableState

suspend fun LoadingToggle(
    kind: Int,
    repository: AiService,
    pair: Pair<String, String>,
    loading: MutableState<Boolean>
) {
    setLoading(loading, true)
    try {
        repository.sendRequest(pair.first, pair.second, kind != 0)
    } finally {
        setLoading(loading, false)
    }
}
