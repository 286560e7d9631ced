/*
 * Notified with the widget size and whether the video material is prepared.
 */
package ui

import com.pellaren.sdk.adunion.widgets.WidgetSize

interface VideoMaterialPreparedListener {
    fun onVideoMaterialPrepared(size: WidgetSize, isPrepared: Boolean)
}
