/*
 * Dispose result for the update dialog's effect. It stores the lifecycle owner and the observer
 * that was registered on it. When the dialog leaves composition, it removes that observer from the
 * owner's current lifecycle, so no lifecycle callbacks reach the dialog logic afterwards.
 */
package com.pellaren.deepdraw.view;

import androidx.compose.runtime.DisposableEffectResult;
import androidx.lifecycle.LifecycleOwner;

import androidx.lifecycle.LifecycleObserver;

/**
 * 释放可组合项时要执行的逻辑。
 */
public final class UpdateDialogKt$UpdateDialog$lambda$6$0$$inlined$onDispose$1 implements DisposableEffectResult {
    public final LifecycleOwner lifecycleOwner;
    public final LifecycleObserver lifecycleObserver;

    public UpdateDialogKt$UpdateDialog$lambda$6$0$$inlined$onDispose$1(LifecycleOwner lifecycleOwner, LifecycleObserver lifecycleObserver) {
        this.lifecycleOwner = lifecycleOwner;
        this.lifecycleObserver = lifecycleObserver;
    }

    @Override // androidx.compose.runtime.DisposableEffectResult
    public final void dispose() {
        // Only this observer is removed; any other observers on the same lifecycle keep running.
        this.lifecycleOwner.getLifecycle().removeObserver(this.lifecycleObserver);
    }
}
