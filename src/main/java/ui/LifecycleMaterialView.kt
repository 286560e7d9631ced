package ui

import android.view.View
import android.view.ViewGroup
import material.MaterialLifecycle

/** A material view of another kind (a network's media view) that [com.pellaren.sdk.adunion.widgets.AdMaterialView] holds and drives. */
abstract class LifecycleMaterialView(val mediaView: View, val layoutParams: ViewGroup.LayoutParams) : MaterialLifecycle
