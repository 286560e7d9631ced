package com.github.drarilio.sketch.painter;

import animatable.Animatable;

import androidx.compose.runtime.Stable;

@Stable
public final class IconAnimatablePainter extends IconPainter implements Animatable {

    @Override
    public String getKey() {
        return null;
    }

    // Always throws a NullPointerException.
    @Override
    public void start() {
        throw null;
    }

    // Always throws a NullPointerException.
    @Override
    public void stop() {
        throw null;
    }

    /**
     * Returns the same fixed text on every call and reads no fields of this instance.
     */
    @Override
    public String toString() {
        return "IconAnimatablePainter(icon=null, background=null, iconSize=" + null
                + ", iconTint=" + null + ')';
    }

    // The same for every instance, as equals counts any two instances equal.
    @Override
    public int hashCode() {
        return IconAnimatablePainter.class.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        // Identity is checked first. Any other instance of this class then counts as equal.
        if (this == other) return true;
        if (!(other instanceof IconAnimatablePainter)) return false;

        return true;
    }
}
