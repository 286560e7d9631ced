package com.github.drarilio.sketch.painter;

import androidx.compose.runtime.Stable;
import androidx.compose.ui.graphics.painter.Painter;

/**
 * A [Painter] that supports setting the progress
 */

    @Stable
    public abstract class ProgressPainter extends Painter {

        /**
         * Receives the new progress value; subclasses decide how it is drawn.
         */
        public abstract void setProgress(float progress);

    }
