/*
 * Names the resource entries that the Mine page and the splash draw, grouped by use. The fields
 * are Lazy holders, so each Res entry is looked up on the first read of value and cached after
 * that, and callers must read value rather than the field itself. background() is the exception:
 * it reads Res on every call.
 */
package app.resources

import resources.Res
import resources.appLogo
import resources.bottomLogo
import resources.connectSubtitle
import resources.connectTitle
import resources.countIcon
import resources.defaultAvatar
import resources.defaultBackground
import resources.emptyIcon
import resources.emptyLikeHint
import resources.emptyWorkHint
import resources.enabledBackground
import resources.likeTabLabel
import resources.loggedInHint
import resources.loggedOutHint
import resources.numberIcon0
import resources.numberIcon1
import resources.numberIcon2
import resources.numberIcon3
import resources.numberIcon4
import resources.numberIcon5
import resources.numberIcon6
import resources.numberIcon7
import resources.numberIcon8
import resources.numberIcon9
import resources.pageBackground
import resources.pointsEnd
import resources.pointsIcon
import resources.topLogo
import resources.workTabLabel

/** The Mine page's and the splash's names for entries of [Res]. */
object CreativeIcons {
    /**
     * Icons for the digits 0 through 9, one field per digit, in order.
     */
    val numberIcon0 = lazy { Res.drawable.numberIcon0 }
    val numberIcon1 = lazy { Res.drawable.numberIcon1 }
    val numberIcon2 = lazy { Res.drawable.numberIcon2 }
    val numberIcon3 = lazy { Res.drawable.numberIcon3 }
    val numberIcon4 = lazy { Res.drawable.numberIcon4 }
    val numberIcon5 = lazy { Res.drawable.numberIcon5 }
    val numberIcon6 = lazy { Res.drawable.numberIcon6 }
    val numberIcon7 = lazy { Res.drawable.numberIcon7 }
    val numberIcon8 = lazy { Res.drawable.numberIcon8 }
    val numberIcon9 = lazy { Res.drawable.numberIcon9 }
    val appLogo = lazy { Res.drawable.appLogo }
}

/**
 * Mine's texts: the connect prompt, the two tab labels, the logged-in and logged-out hints and the
 * empty-grid hints.
 */
object CreativeStrings {
    val connectTitle = lazy { Res.string.connectTitle }
    val connectSubtitle = lazy { Res.string.connectSubtitle }
    val workTabLabel = lazy { Res.string.workTabLabel }
    val likeTabLabel = lazy { Res.string.likeTabLabel }
    val loggedInHint = lazy { Res.string.loggedInHint }
    val loggedOutHint = lazy { Res.string.loggedOutHint }
    val emptyWorkHint = lazy { Res.string.emptyWorkHint }
    val emptyLikeHint = lazy { Res.string.emptyLikeHint }
}

/**
 * Mine's avatar, points and count icons, its empty-grid icon, and two backgrounds named enabled
 * and default.
 */
object CreativeUiState {
    val defaultAvatar = lazy { Res.drawable.defaultAvatar }
    val pointsIcon = lazy { Res.drawable.pointsIcon }
    val pointsEnd = lazy { Res.drawable.pointsEnd }
    val countIcon = lazy { Res.drawable.countIcon }
    val emptyIcon = lazy { Res.drawable.emptyIcon }
    val enabledBackground = lazy { Res.drawable.enabledBackground }
    val defaultBackground = lazy { Res.drawable.defaultBackground }

    /**
     * Read on each call, unlike the lazy fields above.
     */
    fun background() = Res.drawable.pageBackground
}

/**
 * The logos at the splash's top and bottom.
 */
object SplashArt {
    val topLogo = lazy { Res.drawable.topLogo }
    val bottomLogo = lazy { Res.drawable.bottomLogo }
}
