/*
 * A single Function1 whose mode picks one of four handlers over shared input and error states.
 * Each branch casts its argument and the states to the type that branch expects, so a mismatch
 * throws ClassCastException.
 */
package app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.text.TextLayoutResult

/**
 * 手机号/验证码输入相关的回调，由 [mode] 选择具体行为。
 */
class PhoneInputCallback(
    private val input: MutableState<Any?>,
    private val error: MutableState<Any?>,
    private val mode: Int,
) : kotlin.Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        when (mode) {
            // 文本布局回调：记录行数是否超过上限
            0 -> {
                // In this mode input holds a line limit, not text, and error becomes a Boolean.
                // For example, a limit of 3 with 4 laid-out lines gives true.
                error.value = (value as TextLayoutResult).lineCount > (input.value as Number).toInt()
                return Unit
            }

            // 手机号输入框失焦时校验位数
            1 -> {
                if (!(value as FocusState).isFocused) {
                    if ((input.value as String).length > 0) if ((input.value as String).length != 11) error.value = "*请输入11位中国大陆手机号"
                }
                return Unit
            }

            // 手机号输入：最多 11 位，满 11 位时清除错误
            2 -> {
                // Over-long values are dropped and input stays unchanged; for example, a
                // 12-character paste is ignored.
                if (((value as String).length <= 11)) {
                    input.value = value
                    if ((input.value as String).length == 11) error.value = null
                }
                return Unit
            }

            // 验证码输入：最多 6 位，非空时清除错误
            else -> {
                if (((value as String).length <= 6)) {
                    input.value = value
                    if ((input.value as String).length > 0) error.value = null
                }
                return Unit
            }
        }
    }
}
