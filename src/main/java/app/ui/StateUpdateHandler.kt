/*
 * Wraps a setter so each update is first written to a Compose MutableState and then forwarded to
 * originalSetter; kind picks the expected argument type and what each side receives.
 */
package app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.text.input.TextFieldValue

import app.model.SelectedOption
import app.text.truncateText

class StateUpdateHandler(
    val originalSetter: Function1<Any?, Unit>,
    val state: MutableState<Any?>,
    val kind: Int,
) : Function1<Any?, Unit> {
    override operator fun invoke(arg: Any?) {
        when (kind) {
            0 -> {
                val option = arg as SelectedOption
                state.value = option
                originalSetter(option)
            }
            1 -> {
                val focusState = arg as FocusState
                state.value = focusState.isFocused
                // The state holds only the Boolean, while the setter still gets the whole
                // FocusState.
                originalSetter(focusState)
            }
            else -> {
                // Input is capped at 1000 characters; selection and composition are kept.
                val value = arg as TextFieldValue
                val text = truncateText(1000, value.text)
                state.value = value.copy(text = text)
                // The setter receives just the truncated String, while the state keeps the full
                // TextFieldValue.
                originalSetter(text)
            }
        }
    }
}
