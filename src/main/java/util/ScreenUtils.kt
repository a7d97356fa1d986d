/*
 * Reads the width and height in pixels from the display metrics that the context's resources
 * report.
 */
package util

import android.content.Context

/** The screen's size in pixels. */
object ScreenUtils {
    fun getScreenWidth(context: Context) = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context) = context.resources.displayMetrics.heightPixels
}
