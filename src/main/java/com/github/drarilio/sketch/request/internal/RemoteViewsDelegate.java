/*
 * Passes null for all four base-delegate arguments and gives prepare an empty body.
 */
package com.github.drarilio.sketch.request.internal;

public final class RemoteViewsDelegate extends BaseRequestDelegate {

    protected RemoteViewsDelegate() {
        super(null, null, null, null);
    }

    @Override
    public final void prepare() {

    }

}
