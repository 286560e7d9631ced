/*
 * Cleanup run when a Compose disposable effect leaves composition. It captures a navigator, a
 * screen and a callback. On dispose it reads the navigator stack's current item list and checks it
 * for that screen before deciding whether to invoke the callback.
 */
package com.pellaren.deepdraw.common;

import androidx.compose.runtime.DisposableEffectResult;
import androidx.compose.runtime.State;

import java.util.List;

import kotlin.jvm.functions.Function0;

import screen.Screen;

import navigator.Navigator;

/**
 * 释放可组合项时要执行的逻辑。
 */
public final class VoyagerNavigatorKt$OnScreenPop$lambda$0$0$$inlined$onDispose$1 implements DisposableEffectResult {
    public final Navigator navigator;
    public final Screen screen;
    /**
     * Called with no arguments; whatever it returns is ignored.
     */
    public final Function0 onPop;

    public VoyagerNavigatorKt$OnScreenPop$lambda$0$0$$inlined$onDispose$1(Navigator navigator, Screen screen, Function0 function0) {
        this.navigator = navigator;
        this.screen = screen;
        this.onPop = function0;
    }

    @Override // androidx.compose.runtime.DisposableEffectResult
    public final void dispose() {
        Navigator navigator = this.navigator;
        Screen screen = this.screen;
        Function0 function0 = this.onPop;
        // Only run the callback once the screen is no longer in the navigator's stack.
        if (((List) ((State) navigator.stack.itemsState).getValue()).contains(screen)) {
            return;
        }
        // For example, if the stack items went from [A, B] to [A] and B is the captured screen,
        // contains(B) is false, so the callback runs.
        function0.invoke();
    }
}
