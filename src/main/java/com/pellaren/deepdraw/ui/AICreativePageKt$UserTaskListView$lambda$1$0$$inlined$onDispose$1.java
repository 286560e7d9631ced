/*
 * Dispose result for the task list's effect. It holds a lifecycle owner and an observer. Once the
 * effect is disposed, it removes that observer from the owner's lifecycle, which ends its
 * callbacks even while the owner itself stays alive.
 */
package com.pellaren.deepdraw.ui;

import androidx.compose.runtime.DisposableEffectResult;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleObserver;

/**
 * 释放可组合项时要执行的逻辑。
 */
public final class AICreativePageKt$UserTaskListView$lambda$1$0$$inlined$onDispose$1 implements DisposableEffectResult {
    public final LifecycleOwner lifecycleOwner;
    public final LifecycleObserver observer;

    public AICreativePageKt$UserTaskListView$lambda$1$0$$inlined$onDispose$1(LifecycleOwner lifecycleOwner, LifecycleObserver observer) {
        this.lifecycleOwner = lifecycleOwner;
        this.observer = observer;
    }

    @Override // androidx.compose.runtime.DisposableEffectResult
    public final void dispose() {
        // The observer must be the same instance that was added, or the remove call finds nothing
        // to detach.
        this.lifecycleOwner.getLifecycle().removeObserver(this.observer);
    }
}
