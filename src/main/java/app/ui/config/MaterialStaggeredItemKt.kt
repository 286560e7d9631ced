/*
 * Draws one card in a staggered grid: a cover image with an optional usage-count badge over its
 * top-right corner, an optional title, and a footer row with avatar, nickname and an action label.
 * An image request is built from the banner item and handed to the cover image as its loader. The
 * caller is told through onError when that request fails. Tapping anywhere on the card calls
 * onItemClick.
 */
package app.ui.config

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.image.ImageOptions
import app.image.LoadFailed
import app.image.option.source
import app.image.painter.loadImage
import app.image.process.ImageProcessor
import app.image.ui.RemoteImage
import app.model.MaterialItem
import app.res.BannerItem
import app.res.generated.Drawables
import app.res.generated.Strings
import app.res.painterOf
import app.res.text.textOf
import app.splash.ads.UrlResolver
import app.ui.modifier.clickableItem
import kotlin.math.floor

@Composable
fun MaterialStaggeredItemView(materialItem: MaterialItem, bannerItem: BannerItem, onItemClick: () -> Unit, onError: () -> Unit) {
    val footprintNum = materialItem.footprintNum
    // The cover's height follows from this ratio through aspectRatio. For example, a ratio of 0.75
    // on a 200dp-wide card gives a cover about 266.7dp tall.
    val ratio = materialItem.ratio()

    // Padding comes before the background and the click handler, so the white rounded card and its
    // tap area sit inside the 5dp and 6dp outer margins.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 5.dp, top = 6.dp, end = 5.dp, bottom = 6.dp)
            .background(Color.White, RoundedCornerShape(6.dp))
            .wrapContentHeight()
            .clickableItem { onItemClick() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The Box stacks the badge on top of the cover image, and the badge aligns itself to the
        // top-end corner.
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            val options = ImageOptions()
            options.source(bannerItem)
            options.processor = ImageProcessor()
            // The request built from bannerItem, not from the cover URL, becomes the imageLoader
            // of the cover image below. Its state is also checked to report failures.
            val request = loadImage(options.build())
            // onError is called once each time the banner request's state becomes LoadFailed.
            if (request.state.value is LoadFailed) {
                LaunchedEffect(Unit) { onError() }
            }

            RemoteImage(
                model = UrlResolver.resolve(materialItem.cover),
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(ratio)
                    .clip(
                        RoundedCornerShape(
                            topStart = 6.dp, topEnd = 6.dp,
                            bottomEnd = 0.dp, bottomStart = 0.dp
                        )
                    ),
                imageLoader = request,
                contentScale = ContentScale.FillBounds
            )
            // A count of zero or less hides the badge completely.
            if (footprintNum > 0) {
                // Both gradient stops use the same color, so the badge fill is a flat translucent
                // tint with 10dp rounded ends.
                Row(
                    modifier = Modifier
                        .padding(top = 7.dp, end = 7.dp)
                        .wrapContentWidth()
                        .background(
                            Brush.horizontalGradient(
                                listOf(
                                    Color(754974720),
                                    Color(754974720)
                                )
                            ),
                            RoundedCornerShape(10.dp)
                        )
                        .align(Alignment.TopEnd),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Image(
                        painter = painterOf(Drawables.footprintIcon()),
                        contentDescription = null, modifier = Modifier
                            .padding(horizontal = 3.dp)
                            .width(13.dp)
                            .aspectRatio(1f)
                    )
                    // Counts from 10000 up are shown in units of ten thousand ("w"), one decimal, without a trailing ".0"
                    var fTimeNumText = if (footprintNum < 10000) {
                        "${footprintNum}"
                    } else {
                        // The value is truncated, not rounded: 12345 gives floor(12.345)/10 = 1.2,
                        // shown as "1.2w"; 19999 gives 1.9w; 20000 gives 2.0, shown as "2w".
                        val count = floor((footprintNum / 10000.0) * 10) / 10
                        if (count % 1.0 == 0.0) "${count.toInt()}w" else "${count}w"
                    }
                    // The fixed suffix is appended in both branches, so the badge reads as the
                    // number followed by this text, for example "850人在用".
                    fTimeNumText += "人在用"
                    Text(
                        text = fTimeNumText, modifier = Modifier
                            .padding(end = 5.dp), color = Color.White, fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
        // When the title is empty, no title row is drawn and the footer row follows the cover
        // directly.
        if (materialItem.title.isNotEmpty()) {
            Text(
                text = materialItem.title, modifier = Modifier
                    .padding(start = 12.dp, top = 8.dp, end = 12.dp), color = Color.Black,
                fontSize = 11.sp,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, top = 8.dp, end = 8.dp, bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The avatar's width is 9.4% of the row's width, and aspectRatio(1f) with CircleShape
            // makes it a round image of the same height.
            RemoteImage(
                model = materialItem.avatar,
                modifier = Modifier
                    .padding(end = 4.dp)
                    .fillMaxWidth(0.094f)
                    .aspectRatio(1f)
                    .clip(CircleShape),
                contentScale = ContentScale.Fit,
            )
            var nickName = materialItem.nickName
            // weight(1f) gives the nickname all the space left in the row, so a long name is cut
            // with an ellipsis on one line while the action label keeps its natural width at the
            // end.
            Text(
                text = nickName,
                modifier = Modifier
                    .weight(1f)
                    .padding(end = 4.dp),
                color = Color.Black,
                fontSize = 10.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The label text comes from a shared string resource, so every card shows the same
            // label.
            var buttonText = textOf(Strings.actionLabel.value)
            // lineHeight equals fontSize, so the label's pill is the text height plus 4dp of
            // padding above and below, on a light rounded background.
            Text(
                text = buttonText,
                modifier = Modifier
                    .background(
                        Color(
                            4294375158
                        ), RoundedCornerShape(6.dp)
                    )
                    .padding(horizontal = 10.dp, vertical = 4.dp),
                color = Color.Black,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 10.sp
            )
        }
    }
}
