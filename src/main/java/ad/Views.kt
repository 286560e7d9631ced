/*
 * Shows or removes a view; GONE, unlike INVISIBLE, also frees its layout space.
 */
package ad

import android.view.View

/** VISIBLE, or GONE. */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
