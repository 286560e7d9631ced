/*
 * Request delegate built with every base argument null and a prepare that does nothing.
 */
package com.github.drarilio.sketch.request.internal;

public final class OneShotRequestDelegate extends BaseRequestDelegate {

    protected OneShotRequestDelegate() {
        super(null, null, null, null);
    }

    @Override
    public final void prepare() {

    }

}
