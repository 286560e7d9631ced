package com.github.drarilio.sketch;

import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.foundation.layout.LayoutScopeMarker;
import androidx.compose.runtime.Immutable;

/**
 * The receiver scope of `SubcomposeAsyncImage`'s content slot which can be useful for building a custom placeholder,
 * error, or success state content composable for lambda content slots.
 */
@LayoutScopeMarker
@Immutable
public interface SubcomposeAsyncImageScope extends BoxScope {
}
