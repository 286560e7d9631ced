package app.points

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

/** A banner's image is a drawable of the app's compose resources. */
typealias BannerItem = DrawableResource

@Composable
fun bannerPainter(item: BannerItem): Painter = painterResource(item)
