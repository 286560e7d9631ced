/*
 * Wraps an inflated layout that pairs a skip control with a countdown label. Callers show or hide
 * the two together and push the remaining seconds as text.
 */
package com.pellaren.sdk.adunion.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.Keep
import databinding.SkipButtonBinding
import ad.setVisible

@Keep
class AdCountDownSkipButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding: SkipButtonBinding =
        SkipButtonBinding.inflate(LayoutInflater.from(context), null, false)
            .also { addView(it.root) }

    fun getSkipButton(): View {
        return binding.byaduAdCountdownSkip
    }

    fun showSkipButton() {
        with(binding) {
            byaduAdCountdownSkip.setVisible(true)
            // The countdown container reappears only if hideCountDownView has not hidden its text,
            // so a hidden countdown stays hidden after the skip button is shown again.
            countDownView.setVisible(countDownText.visibility == VISIBLE)
        }
    }

    fun hideSkipButton() {
        with(binding) {
            countDownView.setVisible(false)
            byaduAdCountdownSkip.setVisible(false)
        }
    }

    /**
     * Hides the text as well as its container, which keeps showSkipButton from bringing the
     * countdown back.
     */
    fun hideCountDownView() {
        with(binding) {
            countDownText.setVisible(false)
            countDownView.setVisible(false)
        }
    }

    fun updateProcess(leftTime: Int) {
        // Formats the value directly; for example, 5 shows as "5秒". The value is not
        // range-checked.
        binding.countDownText.text = "${leftTime}秒"
    }
}
