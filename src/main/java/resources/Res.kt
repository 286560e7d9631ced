/*
 * Declares resource handles for Compose resources. Res.drawable and Res.string are empty
 * receivers, and extension properties on them forward to lazily built entries in CommonMainString0
 * and CommonMainDrawable0. Each string entry names its key, its .cvr file and a byte window into
 * that file; each drawable names an .xml file under drawable. The file-wide OptIn is needed
 * because ResourceItem and these constructors are marked internal API. Adding a resource takes a
 * holder entry, a matching accessor and, for strings, correct offsets.
 */
@file:OptIn(InternalResourceApi::class)

package resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * The app's compose resources, written as the compose-resources Gradle plugin would generate them
 * (files under src/main/assets/composeResources/com.pellaren.deepdraw). A string's offset and size
 * are the byte offset and length of its line in the .cvr file.
 */
object Res {
    /**
     * Has no members; every Res.drawable.x is an extension property declared further down, so a
     * missing accessor is a compile error rather than a runtime miss.
     */
    object drawable

    /**
     * Same for strings: Res.string.x resolves only through the accessors below.
     */
    object string
}

/**
 * Root of every path built by string and drawable; each ResourceItem path starts with it.
 */
private const val DIR = "composeResources/com.pellaren.deepdraw"

/** A string of values/[file]; also for the screens' own .cvr files. */
internal fun string(key: String, offset: Long, size: Long, file: String = "strings.commonMain.cvr") =
    StringResource("string:$key", key, setOf(ResourceItem(setOf(), "$DIR/values/$file", offset, size)))

/** A drawable/[name].xml. */
internal fun drawable(name: String) =
    DrawableResource("drawable:$name", setOf(ResourceItem(setOf(), "$DIR/drawable/$name.xml", -1, -1)))

/**
 * Each field builds its StringResource on first use and reuses it after that. Entries read
 * strings.commonMain.cvr unless they pass another file; the last thirteen read
 * screens.commonMain.cvr, with offsets counted from that file's start.
 */
internal object CommonMainString0 {
    // Offsets chain: each is the previous offset plus its size plus one for the line break, e.g. 0
    // + 44 + 1 = 45 for connectSubtitle and 45 + 71 + 1 = 117 for workTabLabel.
    val connectTitle: StringResource by lazy { string("connectTitle", 0, 44) }
    val connectSubtitle: StringResource by lazy { string("connectSubtitle", 45, 71) }
    val workTabLabel: StringResource by lazy { string("workTabLabel", 117, 28) }
    val likeTabLabel: StringResource by lazy { string("likeTabLabel", 146, 28) }
    val loggedInHint: StringResource by lazy { string("loggedInHint", 175, 48) }
    val loggedOutHint: StringResource by lazy { string("loggedOutHint", 224, 33) }
    val emptyWorkHint: StringResource by lazy { string("emptyWorkHint", 258, 37) }
    val emptyLikeHint: StringResource by lazy { string("emptyLikeHint", 296, 37) }
    val aboutUsTitle: StringResource by lazy { string("aboutUsTitle", 334, 32) }
    val aboutUsFooterCaption: StringResource by lazy { string("aboutUsFooterCaption", 367, 76) }
    val aboutUsFooterText: StringResource by lazy { string("aboutUsFooterText", 444, 49) }
    val aboutUsVersionLabel: StringResource by lazy { string("aboutUsVersionLabel", 494, 39) }
    // A longer value shifts everything after it: cancellationTitle ends at 534 + 53 = 587, so
    // cancellationNotice must start at 588.
    val cancellationTitle: StringResource by lazy { string("cancellationTitle", 534, 53) }
    val cancellationNotice: StringResource by lazy { string("cancellationNotice", 588, 154) }
    val cancellationConsent: StringResource by lazy { string("cancellationConsent", 743, 67) }
    val cancellationAgreement: StringResource by lazy { string("cancellationAgreement", 811, 69) }
    // Editing a value in the .cvr changes its size, so its entry and every later offset in the
    // same file need updating, e.g. resend_countdown covers bytes 881 to 928.
    val resend_countdown: StringResource by lazy { string("resend_countdown", 881, 48) }
    val send_verification_code: StringResource by lazy { string("send_verification_code", 930, 42) }
    val paste_verification_code: StringResource by lazy { string("paste_verification_code", 973, 67) }
    val confirm: StringResource by lazy { string("confirm", 1041, 27) }
    val splash_prompt: StringResource by lazy { string("splash_prompt", 1069, 93) }
    val retry: StringResource by lazy { string("retry", 1163, 21) }
    val leave: StringResource by lazy { string("leave", 1185, 21) }
    val splash_ad: StringResource by lazy { string("splash_ad", 1207, 21) }
    // The last entry of strings.commonMain.cvr; its line ends at byte 1229 + 27 = 1256.
    val splash_skip: StringResource by lazy { string("splash_skip", 1229, 27) }
    // The first line of screens.commonMain.cvr, so the offset restarts at 0; offsets are per file,
    // never global.
    val phone_hint: StringResource by lazy { string("phone_hint", 0, 34, "screens.commonMain.cvr") }
    // The chain holds in this file too: 0 + 34 + 1 = 35.
    val code_hint: StringResource by lazy { string("code_hint", 35, 41, "screens.commonMain.cvr") }
    val login: StringResource by lazy { string("login", 77, 21, "screens.commonMain.cvr") }
    val points_title: StringResource by lazy { string("points_title", 99, 28, "screens.commonMain.cvr") }
    val sign_records: StringResource by lazy { string("sign_records", 128, 32, "screens.commonMain.cvr") }
    val earn_records: StringResource by lazy { string("earn_records", 161, 28, "screens.commonMain.cvr") }
    val spend_records: StringResource by lazy { string("spend_records", 190, 29, "screens.commonMain.cvr") }
    val no_records: StringResource by lazy { string("no_records", 220, 38, "screens.commonMain.cvr") }
    val collect: StringResource by lazy { string("collect", 259, 27, "screens.commonMain.cvr") }
    val collected: StringResource by lazy { string("collected", 287, 29, "screens.commonMain.cvr") }
    val like: StringResource by lazy { string("like", 317, 20, "screens.commonMain.cvr") }
    val liked: StringResource by lazy { string("liked", 338, 21, "screens.commonMain.cvr") }
    // liked ends at 338 + 21 = 359, so ok starts at 360.
    val ok: StringResource by lazy { string("ok", 360, 14, "screens.commonMain.cvr") }
}

/**
 * Drawables pass -1 for offset and size, so each entry stands for its whole drawable/<name>.xml
 * file; they are lazy like the strings.
 */
internal object CommonMainDrawable0 {
    /**
     * The ten numberIcon entries differ only in their trailing digit, which is also part of their
     * file name.
     */
    val numberIcon0: DrawableResource by lazy { drawable("numberIcon0") }
    val numberIcon1: DrawableResource by lazy { drawable("numberIcon1") }
    val numberIcon2: DrawableResource by lazy { drawable("numberIcon2") }
    val numberIcon3: DrawableResource by lazy { drawable("numberIcon3") }
    val numberIcon4: DrawableResource by lazy { drawable("numberIcon4") }
    val numberIcon5: DrawableResource by lazy { drawable("numberIcon5") }
    val numberIcon6: DrawableResource by lazy { drawable("numberIcon6") }
    val numberIcon7: DrawableResource by lazy { drawable("numberIcon7") }
    val numberIcon8: DrawableResource by lazy { drawable("numberIcon8") }
    val numberIcon9: DrawableResource by lazy { drawable("numberIcon9") }
    val defaultAvatar: DrawableResource by lazy { drawable("defaultAvatar") }
    val pageBackground: DrawableResource by lazy { drawable("pageBackground") }
    val appLogo: DrawableResource by lazy { drawable("appLogo") }
    val pointsIcon: DrawableResource by lazy { drawable("pointsIcon") }
    val pointsEnd: DrawableResource by lazy { drawable("pointsEnd") }
    val countIcon: DrawableResource by lazy { drawable("countIcon") }
    val emptyIcon: DrawableResource by lazy { drawable("emptyIcon") }
    val enabledBackground: DrawableResource by lazy { drawable("enabledBackground") }
    val defaultBackground: DrawableResource by lazy { drawable("defaultBackground") }
    val topLogo: DrawableResource by lazy { drawable("topLogo") }
    val bottomLogo: DrawableResource by lazy { drawable("bottomLogo") }
    val backIcon: DrawableResource by lazy { drawable("backIcon") }
    /**
     * The name passed to drawable is used unchanged for both the key and the file, e.g. ic_phone
     * gives key drawable:ic_phone and file drawable/ic_phone.xml.
     */
    val ic_phone: DrawableResource by lazy { drawable("ic_phone") }
    val ic_verification_code: DrawableResource by lazy { drawable("ic_verification_code") }
}

/**
 * Public accessors: each getter forwards to the internal holder, so callers outside the module use
 * Res.string.x while CommonMainString0 stays internal.
 */
val Res.string.connectTitle: StringResource get() = CommonMainString0.connectTitle
val Res.string.connectSubtitle: StringResource get() = CommonMainString0.connectSubtitle
val Res.string.workTabLabel: StringResource get() = CommonMainString0.workTabLabel
val Res.string.likeTabLabel: StringResource get() = CommonMainString0.likeTabLabel
val Res.string.loggedInHint: StringResource get() = CommonMainString0.loggedInHint
val Res.string.loggedOutHint: StringResource get() = CommonMainString0.loggedOutHint
val Res.string.emptyWorkHint: StringResource get() = CommonMainString0.emptyWorkHint
val Res.string.emptyLikeHint: StringResource get() = CommonMainString0.emptyLikeHint
val Res.string.aboutUsTitle: StringResource get() = CommonMainString0.aboutUsTitle
val Res.string.aboutUsFooterCaption: StringResource get() = CommonMainString0.aboutUsFooterCaption
val Res.string.aboutUsFooterText: StringResource get() = CommonMainString0.aboutUsFooterText
val Res.string.aboutUsVersionLabel: StringResource get() = CommonMainString0.aboutUsVersionLabel
val Res.string.cancellationTitle: StringResource get() = CommonMainString0.cancellationTitle
val Res.string.cancellationNotice: StringResource get() = CommonMainString0.cancellationNotice
val Res.string.cancellationConsent: StringResource get() = CommonMainString0.cancellationConsent
val Res.string.cancellationAgreement: StringResource get() = CommonMainString0.cancellationAgreement
/**
 * Accessor, holder field and key share one spelling, so snake_case names such as resend_countdown
 * stay snake_case here.
 */
val Res.string.resend_countdown: StringResource get() = CommonMainString0.resend_countdown
val Res.string.send_verification_code: StringResource get() = CommonMainString0.send_verification_code
val Res.string.paste_verification_code: StringResource get() = CommonMainString0.paste_verification_code
val Res.string.confirm: StringResource get() = CommonMainString0.confirm
val Res.string.splash_prompt: StringResource get() = CommonMainString0.splash_prompt
val Res.string.retry: StringResource get() = CommonMainString0.retry
val Res.string.leave: StringResource get() = CommonMainString0.leave
val Res.string.splash_ad: StringResource get() = CommonMainString0.splash_ad
val Res.string.splash_skip: StringResource get() = CommonMainString0.splash_skip
/**
 * From here to ok, the accessors point at entries in screens.commonMain.cvr.
 */
val Res.string.phone_hint: StringResource get() = CommonMainString0.phone_hint
val Res.string.code_hint: StringResource get() = CommonMainString0.code_hint
val Res.string.login: StringResource get() = CommonMainString0.login
val Res.string.points_title: StringResource get() = CommonMainString0.points_title
val Res.string.sign_records: StringResource get() = CommonMainString0.sign_records
val Res.string.earn_records: StringResource get() = CommonMainString0.earn_records
val Res.string.spend_records: StringResource get() = CommonMainString0.spend_records
val Res.string.no_records: StringResource get() = CommonMainString0.no_records
val Res.string.collect: StringResource get() = CommonMainString0.collect
val Res.string.collected: StringResource get() = CommonMainString0.collected
val Res.string.like: StringResource get() = CommonMainString0.like
val Res.string.liked: StringResource get() = CommonMainString0.liked
val Res.string.ok: StringResource get() = CommonMainString0.ok

/**
 * Drawable accessors forward the same way; repeated reads return the one DrawableResource the
 * holder built.
 */
val Res.drawable.numberIcon0: DrawableResource get() = CommonMainDrawable0.numberIcon0
val Res.drawable.numberIcon1: DrawableResource get() = CommonMainDrawable0.numberIcon1
val Res.drawable.numberIcon2: DrawableResource get() = CommonMainDrawable0.numberIcon2
val Res.drawable.numberIcon3: DrawableResource get() = CommonMainDrawable0.numberIcon3
val Res.drawable.numberIcon4: DrawableResource get() = CommonMainDrawable0.numberIcon4
val Res.drawable.numberIcon5: DrawableResource get() = CommonMainDrawable0.numberIcon5
val Res.drawable.numberIcon6: DrawableResource get() = CommonMainDrawable0.numberIcon6
val Res.drawable.numberIcon7: DrawableResource get() = CommonMainDrawable0.numberIcon7
val Res.drawable.numberIcon8: DrawableResource get() = CommonMainDrawable0.numberIcon8
val Res.drawable.numberIcon9: DrawableResource get() = CommonMainDrawable0.numberIcon9
val Res.drawable.defaultAvatar: DrawableResource get() = CommonMainDrawable0.defaultAvatar
val Res.drawable.pageBackground: DrawableResource get() = CommonMainDrawable0.pageBackground
val Res.drawable.appLogo: DrawableResource get() = CommonMainDrawable0.appLogo
val Res.drawable.pointsIcon: DrawableResource get() = CommonMainDrawable0.pointsIcon
val Res.drawable.pointsEnd: DrawableResource get() = CommonMainDrawable0.pointsEnd
val Res.drawable.countIcon: DrawableResource get() = CommonMainDrawable0.countIcon
val Res.drawable.emptyIcon: DrawableResource get() = CommonMainDrawable0.emptyIcon
val Res.drawable.enabledBackground: DrawableResource get() = CommonMainDrawable0.enabledBackground
val Res.drawable.defaultBackground: DrawableResource get() = CommonMainDrawable0.defaultBackground
val Res.drawable.topLogo: DrawableResource get() = CommonMainDrawable0.topLogo
val Res.drawable.bottomLogo: DrawableResource get() = CommonMainDrawable0.bottomLogo
/**
 * Drawables.backIcon reads this accessor on every access, while Drawables.appLogo wraps its
 * accessor in a Lazy.
 */
val Res.drawable.backIcon: DrawableResource get() = CommonMainDrawable0.backIcon
val Res.drawable.ic_phone: DrawableResource get() = CommonMainDrawable0.ic_phone
/**
 * The last drawable accessor; a new drawable needs an entry in CommonMainDrawable0 and a line
 * here.
 */
val Res.drawable.ic_verification_code: DrawableResource get() = CommonMainDrawable0.ic_verification_code
