/*
 * Gathers the resource entries the account cancellation page uses behind short names; every getter
 * reads Res again on each access, and CancellationTitle.value is the same entry as
 * StringRes.cancellationTitle.
 */
package app.assets

import resources.Res
import resources.backIcon
import resources.cancellationAgreement
import resources.cancellationConsent
import resources.cancellationNotice
import resources.cancellationTitle
import resources.pageBackground

/** The account cancellation page's names for entries of [Res]. */
object StringRes {
    val cancellationTitle get() = Res.string.cancellationTitle
    val cancellationNotice get() = Res.string.cancellationNotice
    val cancellationConsent get() = Res.string.cancellationConsent
    val cancellationAgreement get() = Res.string.cancellationAgreement
}

/**
 * The page's background and the back icon of its top bar.
 */
object CancellationImages {
    fun pageBackground() = Res.drawable.pageBackground

    fun topBarIcon() = Res.drawable.backIcon
}

object CancellationTitle {
    val value get() = Res.string.cancellationTitle
}
