/*
 * Request delegate that hands the request, target, options scope and coroutine scope unchanged to
 * the base delegate. It overrides both prepare and finish with empty bodies, so neither step adds
 * work here.
 */
package com.github.drarilio.sketch.request.internal;

import request.Target;

import scope.Scope;

import androidx.compose.runtime.internal.StabilityInferred;

import image.ImageRequest;

import coroutines.CoroutineScope;

@StabilityInferred(parameters = 1)
public final class ComposeRequestDelegate extends BaseRequestDelegate {

    public ComposeRequestDelegate(ImageRequest request, Target target, Scope options, CoroutineScope coroutine) {
        super(request, target, options, coroutine);
    }

    @Override
    public final void prepare() {

    }

    @Override
    public final void finish() {

    }
}
