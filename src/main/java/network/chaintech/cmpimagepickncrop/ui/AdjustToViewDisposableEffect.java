package network.chaintech.cmpimagepickncrop.ui;

import androidx.compose.runtime.DisposableEffectResult;

/**
 * Cleanup result for an effect that holds nothing to release.
 */
public final class AdjustToViewDisposableEffect implements DisposableEffectResult {
    @Override
    public final void dispose() {
        // Nothing to release when the effect leaves composition.
    }
}
