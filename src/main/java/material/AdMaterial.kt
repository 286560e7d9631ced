package material

import android.graphics.Bitmap

/** An ad's material: a loaded image, or the address of a video. */
class AdMaterial(val image: Bitmap? = null, val videoUrl: String? = null)
