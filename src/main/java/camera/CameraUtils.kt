package camera

import android.util.Size
import kotlin.math.abs

object CameraUtils {
    /**
     * The preview size whose shape is closest to the screen's, then whose area is. Camera sizes
     * are landscape, so in [portrait] the screen's sides are swapped before comparing.
     */
    fun getPreviewSize(portrait: Boolean, screenWidth: Int, screenHeight: Int, sizes: List<Size>): Size? {
        val w = if (portrait) screenHeight else screenWidth
        val h = if (portrait) screenWidth else screenHeight
        val ratio = w.toFloat() / h
        return sizes.minWithOrNull(compareBy<Size>({ abs(it.width.toFloat() / it.height - ratio) }, { abs(it.width * it.height - w * h) }))
    }
}
