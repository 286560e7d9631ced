/*
 * Compose dispose result that holds no state; disposing it throws instead of releasing anything.
 */
package com.github.drarilio.sketch.painter;

import androidx.compose.runtime.DisposableEffectResult;

public final class AnimatablePainterKt$startWithLifecycle$lambda$4$lambda$3$$inlined$onDispose$1 implements DisposableEffectResult {

    // Always throws a NullPointerException.
    @Override // androidx.compose.runtime.DisposableEffectResult
    public final void dispose() {
        throw null;
    }
}
