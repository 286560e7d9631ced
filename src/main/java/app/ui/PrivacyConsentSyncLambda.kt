/*
 * Bundles the dependencies and Compose states needed for a privacy-consent sync, so sync can later
 * run in a coroutine using the state values current at that moment.
 */
package app.ui

import androidx.compose.runtime.State
import app.detail.ProductDetailState
import app.model.PointNum
import app.points.AdRefresher
import app.points.AiService
import app.splash.ads.consentStore
import app.splash.ads.readFlag
import app.startup.onPrivacyAccepted
import app.workflow.tabs.ExportTask
import kotlinx.coroutines.CoroutineScope

internal class PrivacyConsentSyncLambda(
    private val settings: ExportTask,
    private val scope: CoroutineScope,
    private val accountRepo: AiService,
    private val userStore: AdRefresher,
    private val navigator: StripController,
    private val pageIndexState: State<Int>,
    private val itemsState: State<PointNum>,
    private val priceState: State<Int>,
    private val discountState: State<Int>,
    private val couponState: State<Int>,
    private val totalState: State<Int>,
    private val colors: ProductDetailState,
) {
    /**
     * The steps run in order: read the privacy flag (its result is discarded), call
     * onPrivacyAccepted, then suspend in syncPrivacy.
     */
    suspend fun sync() {
        consentStore().readFlag("privacy", true)
        onPrivacyAccepted()
        // The states are read here, not at construction, so the sync sees their latest values.
        syncPrivacy(
            pageIndex = pageIndexOf(pageIndexState),
            settings = settings,
            items = itemsState.value,
            priceSummary = buildPriceSummary(priceState, discountState, couponState, totalState, pageIndexState.value),
            scope = scope,
            accountRepo = accountRepo,
            userStore = userStore,
            navigator = navigator,
            syncAction = SyncAction(userStore, colors, 1),
        )
    }
}
