/*
 * Loading carries nothing; Success holds untyped data; Failure holds the error.
 */
package ui

/** A load's state as the view models publish it. */
sealed interface LoadState

object Loading : LoadState

data class Success(val data: Any?) : LoadState

data class Failure(val error: Throwable) : LoadState
