package app.ui.config

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.extensions.backgroundCorner
import app.modifier.onClickAction
import app.resources.BannerItem
import app.resources.IconPainters
import app.state.CreativeUiState
import app.workflow.tabs.InfoDialog

/**
 * Builds the advanced settings panel: a header with an info icon, then two sliders, and a help
 * dialog that shows only while the visible flag is set. setConfigLscale is accepted but never
 * called here.
 */
@Composable
fun AdvancedConfigView(
    modifier: Modifier, titleTextStyle: TextStyle,
    setConfigLscale: (Float) -> Unit, fineness: String,
    setConfigFineness: (Int) -> Unit, redrawMs: String,
    setConfigRedrawMs: (Float) -> Unit,

) {
    // Holds whether the help dialog is shown. It is remembered so it survives recomposition. The
    // header icon sets it and the dialog's callback clears it.
    var visible = remember { mutableStateOf(false) }
    // The incoming values arrive as strings. Text that does not parse as a number falls back to
    // 5f, the middle of the slider's 0 to 10 range, so the slider always gets a number.
    val fineness = fineness.toFloatOrNull() ?: 5f
    val redrawMs = redrawMs.toFloatOrNull() ?: 5f
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp, 14.dp, 14.dp, 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "高级配置区",
                style = titleTextStyle
            )
            // The header icon's image comes from the current banner item in CreativeUiState.
            // Clicking it sets visible, which opens the help dialog.
            Image(
                painter = IconPainters.painterFor(CreativeUiState.bannerItem.value as BannerItem),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 5.dp)
                    .size(17.dp)
                    .onClickAction {
                        visible.value = true
                    },
            )
            // The weighted spacer takes the leftover width, which keeps the title and icon pushed
            // to the start of the row.
            Spacer(modifier = Modifier.weight(1f))
            Spacer(modifier = Modifier.width(14.dp))
        }

        // Passes false for enable, so CustomSlider ignores drag changes and this row only displays
        // the fineness level. setConfigFineness gets the value cut to an Int.
        SliderConfigView(
            Modifier, "画面细节等级",
            fineness, false, onValueChange = {
                setConfigFineness(it.toInt())
            }
        )
        // Uses the default enable of true, so drags on this slider reach setConfigRedrawMs as a
        // raw Float.
        SliderConfigView(
            Modifier.padding(bottom = 10.dp), "重绘幅度",
            redrawMs, onValueChange = {
                setConfigRedrawMs(it)
            },
        )

    }



    // The dialog is composed only while visible is true, so it leaves the screen as soon as the
    // flag is cleared.
    if (visible.value) {
        InfoDialog(
            "高级配置区可以精准操控 AI 创作 ，把脑海中的想法变成理想画面。\n" +
                    "这里有 4个参数，可以全方位控制 AI 怎么画：\n" +
                    "描述词输入框：需清晰表述创作内容（比如 “穿裙子的女孩在星空下跳舞”）写得越具体，AI 生成画面越贴合预期。\n" +
                    "画面细节等级：数值低，画面简单粗糙；数值高，发丝、花纹、光影这些细节会变得超级清晰；\n" +
                    "重绘幅度：数值小，AI 画的和你预设想法接近；数值大，AI 会大胆创新，画出更有想象力的画面；\n" +
                    "提示词引导系数：数值低，AI 自由发挥空间大；数值高，AI 会严格按照描述词创作，不容易跑偏。\n" +
                    "每次生成结果不同，基于ai智能特效，可以多次生成，达到满意效果。"
        ) {
            // Clearing the flag here is what closes the dialog.
            visible.value = false
        }
    }

}


/**
 * Draws a slider from two layers. A transparent Material Slider handles input, and a drawn bar
 * shows the fill in proportion to the value.
 */
@Composable
fun CustomSlider(modifier: Modifier, fineness: Float, enable: Boolean, onValueChange: (Float) -> Unit) {
    // With 9 steps the range 0 to 10 has 11 stops, so the value snaps to whole numbers.
    val valueRange = 0f..10f
    val steps = 9
    // The fill fraction is worked out again from fineness on every recomposition. For example, a
    // fineness of 5 gives 0.5.
    var progress = fineness / valueRange.endInclusive
    // Holds the bar's measured width in pixels. It starts at 0, so no fill is drawn until the
    // first size change is reported.
    var widthPx by remember { mutableStateOf(0) }
    Box(modifier = modifier) {
        Slider(
            value = fineness,
            onValueChange = {
                if (enable) {
                    // Updates the local fraction before the callback, so the fill follows the drag
                    // until the parent recomposes with the new value.
                    progress = it / valueRange.endInclusive
                    onValueChange(it)
                }
            },
            valueRange = valueRange,
            steps = steps,
            modifier = Modifier
                .fillMaxWidth()
                .height(5.dp),
            colors = SliderDefaults.colors(
                thumbColor = Color.Transparent,
                activeTrackColor = Color.Transparent,
                inactiveTrackColor = Color.Transparent,
                activeTickColor = Color.Transparent,
                inactiveTickColor = Color.Transparent
            ),
            thumb = {},
            track = {}
        )

        // The slider is fully transparent; this bar draws the visible track and its filled part.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(10.dp)
                .backgroundCorner(
                    corner = 5f,
                    backgroundColor = Color(0xFFF1F1F1)
                )
                .drawWithContent {
                    drawContent()
                    // The pink fill runs from the left edge. For example, a bar 300 pixels wide at
                    // a value of 7 fills 300 × 0.7 = 210 pixels.
                    drawRect(Color(0xFFFC619A), size = size.copy(width = widthPx * progress))
                }
                .onSizeChanged {
                    // Saving the width triggers a recomposition, so the fill is redrawn at the
                    // right width.
                    widthPx = it.width
                }

        )


    }


}

/**
 * Lays out a titled row with a level badge above a CustomSlider, and passes the value, the enable
 * flag and the callback straight through.
 */
@Composable
fun SliderConfigView(
    modifier: Modifier,
    title: String,
    fineness: Float,
    enable: Boolean = true,
    onValueChange: (Float) -> Unit
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = title,
                fontWeight = FontWeight.SemiBold,
                color = Color.Black,
                fontSize = 13.sp,
                modifier = Modifier.padding(start = 20.dp, top = 14.dp, bottom = 14.dp),
                lineHeight = 13.sp
            )
            Spacer(modifier = Modifier.weight(1f))

            // toInt cuts off the fraction, so 7.6 shows as 7.
            Text(
                text = "${fineness.toInt()}等级",
                color = Color.Black,
                fontWeight = FontWeight.SemiBold,
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .padding(top = 14.dp, bottom = 14.dp, end = 20.dp)
                    .width(60.dp)
                    .height(20.dp)
                    .backgroundCorner(10f, Color(0xFFFAFAFA)),
                lineHeight = 20.sp
            )
        }


        // The 20.dp height limits both the hidden slider and the 10.dp bar drawn inside it.
        CustomSlider(
            modifier = Modifier.padding(horizontal = 20.dp).height(20.dp),
            fineness, enable, onValueChange
        )

    }

}
