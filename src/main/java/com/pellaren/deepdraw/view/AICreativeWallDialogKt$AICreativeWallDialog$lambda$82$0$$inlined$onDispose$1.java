/*
 * Dispose result for the creative wall dialog's effect. It pairs a lifecycle owner with an
 * observer. Disposing the effect detaches that observer from the owner's lifecycle, so it does not
 * outlive the dialog's composition or keep reacting to lifecycle changes.
 */
package com.pellaren.deepdraw.view;

import androidx.lifecycle.LifecycleObserver;
import androidx.compose.runtime.DisposableEffectResult;
import androidx.lifecycle.LifecycleOwner;

/**
 * 释放可组合项时要执行的逻辑。
 */
public final class AICreativeWallDialogKt$AICreativeWallDialog$lambda$82$0$$inlined$onDispose$1 implements DisposableEffectResult {
    public final LifecycleOwner lifecycleOwner;
    public final LifecycleObserver observer;

    public AICreativeWallDialogKt$AICreativeWallDialog$lambda$82$0$$inlined$onDispose$1(LifecycleOwner lifecycleOwner, LifecycleObserver observer) {
        this.lifecycleOwner = lifecycleOwner;
        this.observer = observer;
    }

    @Override // androidx.compose.runtime.DisposableEffectResult
    public final void dispose() {
        // The lifecycle is read from the owner at dispose time, not captured at construction.
        this.lifecycleOwner.getLifecycle().removeObserver(this.observer);
    }
}
