/*
 * Runs the phone cancellation page's two requests in the caller's scope, each setting loading
 * around its view model call. Sending a code sets countdown to COUNTDOWN_SECONDS on success, and
 * cancelling the account returns the navigator to Main alone. Any failure shows its message in a
 * short toast through the application context and leaves the countdown and the page as they were.
 */
package app.ui

import android.widget.Toast
import androidx.compose.runtime.MutableState
import core.AppHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import navigation.Navigator
import viewmodel.CancellationViewModel

/** The phone cancellation page's actions; failures show their message. */
object PhoneCancellationActions {
    /** Seconds before another code can be sent. */
    const val COUNTDOWN_SECONDS = 60

    /** Sends a code to [phone], then starts the countdown. */
    fun sendVcode(
        scope: CoroutineScope,
        viewModel: CancellationViewModel,
        phone: String,
        loading: MutableState<Boolean>,
        countdown: MutableState<Int>,
    ) {
        scope.launch {
            loading.value = true
            val result = viewModel.sendCode(phone)
            loading.value = false
            result.onSuccess { countdown.value = COUNTDOWN_SECONDS }.onFailure(::toast)
        }
    }

    /** Cancels the account with [vcode]; the user, logged out, is back on Main. */
    fun cancelAccount(
        scope: CoroutineScope,
        viewModel: CancellationViewModel,
        loading: MutableState<Boolean>,
        vcode: MutableState<String>,
        navigator: Navigator,
    ) {
        scope.launch {
            loading.value = true
            // vcode is read when the coroutine runs, so the code as typed at that moment is sent.
            val result = viewModel.cancelAccount(vcode.value)
            loading.value = false
            result.onSuccess { navigator.showMain() }.onFailure(::toast)
        }
    }

    private fun toast(error: Throwable) = Toast.makeText(AppHolder.application, error.message, Toast.LENGTH_SHORT).show()
}
