/*
 * Shortcuts into Res: backIcon is a getter, while appLogo and every Strings entry are Lazy and
 * read through value.
 */
package resources

/** The About us page's names for entries of [Res]. */
object Drawables {
    val backIcon get() = Res.drawable.backIcon
    val appLogo = lazy { Res.drawable.appLogo }
}

object Strings {
    val aboutUsTitle = lazy { Res.string.aboutUsTitle }
    val aboutUsFooterCaption = lazy { Res.string.aboutUsFooterCaption }
    val aboutUsFooterText = lazy { Res.string.aboutUsFooterText }
    val aboutUsVersionLabel = lazy { Res.string.aboutUsVersionLabel }
}
