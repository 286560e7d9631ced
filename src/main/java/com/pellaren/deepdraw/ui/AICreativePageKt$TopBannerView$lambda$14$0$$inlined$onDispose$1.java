/*
 * Dispose result for the top banner's effect. It keeps the lifecycle owner and the observer that
 * were registered together, and it unregisters that observer when the effect leaves composition,
 * so the observer gets no lifecycle events afterwards.
 */
package com.pellaren.deepdraw.ui;

import androidx.compose.runtime.DisposableEffectResult;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleObserver;

/**
 * 释放可组合项时要执行的逻辑。
 */
public final class AICreativePageKt$TopBannerView$lambda$14$0$$inlined$onDispose$1 implements DisposableEffectResult {
    public final LifecycleOwner lifecycleOwner;
    public final LifecycleObserver observer;

    public AICreativePageKt$TopBannerView$lambda$14$0$$inlined$onDispose$1(LifecycleOwner lifecycleOwner, LifecycleObserver observer) {
        this.lifecycleOwner = lifecycleOwner;
        this.observer = observer;
    }

    @Override // androidx.compose.runtime.DisposableEffectResult
    public final void dispose() {
        // The lifecycle is fetched from the owner at dispose time rather than stored, so removal
        // targets the owner's current lifecycle.
        this.lifecycleOwner.getLifecycle().removeObserver(this.observer);
    }
}
