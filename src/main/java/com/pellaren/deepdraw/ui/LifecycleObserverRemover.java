/*
 * Removes a lifecycle observer from its owner's lifecycle when the Compose effect that returned
 * this result is disposed.
 */
package com.pellaren.deepdraw.ui;

import androidx.compose.runtime.DisposableEffectResult;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleObserver;

public final class LifecycleObserverRemover implements DisposableEffectResult {

    public final LifecycleOwner owner;
    public final LifecycleObserver observer;

    public LifecycleObserverRemover(LifecycleOwner owner, LifecycleObserver observer) {
        this.owner = owner;
        this.observer = observer;
    }

    @Override
    public void dispose() {
        // The lifecycle is looked up from the owner here, at disposal, rather than stored when
        // this object is built.
        owner.getLifecycle().removeObserver(observer);
    }
}
