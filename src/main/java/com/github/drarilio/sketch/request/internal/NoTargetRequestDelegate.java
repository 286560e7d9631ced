/*
 * Forwards its four constructor arguments unchanged to the base request delegate. It overrides
 * only prepare, with an empty body, so finish and everything else come from the parent.
 */
package com.github.drarilio.sketch.request.internal;

import request.Target;

import scope.Scope;

import image.ImageRequest;

import coroutines.CoroutineScope;

public final class NoTargetRequestDelegate extends BaseRequestDelegate {

    public NoTargetRequestDelegate(ImageRequest request, Target target, Scope options, CoroutineScope coroutineScope) {
        super(request, target, options, coroutineScope);
    }

    @Override
    public final void prepare() {

    }

}
