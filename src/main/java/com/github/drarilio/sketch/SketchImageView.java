/*
 * Image view that stores an ImageOptions value, exposed through a getter and setter. It passes
 * listener and progress-listener lookups up to the parent view, and it reports a null request
 * state.
 */
package com.github.drarilio.sketch;

import request.ImageOptions;
import request.Listener;
import request.ProgressListener;
import request.RequestState;

import com.github.drarilio.sketch.ability.AbsAbilityImageView;

public class SketchImageView extends AbsAbilityImageView {

    /**
     * Public, so callers can also assign it directly without going through setImageOptions.
     */
    public ImageOptions imageOptions;


    public ImageOptions getImageOptions() {
        return imageOptions;
    }

    @Override
    public Listener getListener() {
        return super.getListener();
    }

    @Override
    public ProgressListener getProgressListener() {
        return super.getProgressListener();
    }

    @Override
    public RequestState getRequestState() {
        return null;
    }

    public void setImageOptions(ImageOptions imageOptions) {
        this.imageOptions = imageOptions;
    }
}
