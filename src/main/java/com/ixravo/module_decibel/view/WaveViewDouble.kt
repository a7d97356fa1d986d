/*
 * Draws two sine lines across the view from one shared shift, the second half a wavelength further
 * on, so the two always sit in opposite phase. Setting waveShiftRatio or either border asks for a
 * redraw. A single path object is reset and rebuilt for each wave in onDraw.
 */
package com.ixravo.module_decibel.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import kotlin.math.PI
import kotlin.math.sin

/** Two sine waves, offset by half a wavelength, drawn as lines that move with [waveShiftRatio]. */
class WaveViewDouble @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val firstPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val secondPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val path = Path()

    /** 0..1: how far the waves have moved along one wavelength. */
    var waveShiftRatio = 0f
        set(value) {
            field = value
            invalidate()
        }

    fun setFirstWaveBorder(width: Int, color: Int) = setBorder(firstPaint, width, color)

    fun setSecondWaveBorder(width: Int, color: Int) = setBorder(secondPaint, width, color)

    private fun setBorder(paint: Paint, width: Int, color: Int) {
        paint.strokeWidth = width.toFloat()
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        drawWave(canvas, firstPaint, waveShiftRatio)
        // Adding 0.5 moves the second wave by half a wavelength; a sum past 1 just wraps, since
        // the sine repeats every whole step.
        drawWave(canvas, secondPaint, waveShiftRatio + 0.5f)
    }

    private fun drawWave(canvas: Canvas, paint: Paint, shift: Float) {
        // Skips drawing at zero width, which also keeps the division by width below from dividing
        // by zero.
        if (width == 0) return
        val mid = height / 2f
        path.reset()
        // Samples every 4 pixels; width 1002 ends at x 1000, so up to 3 pixels at the right edge
        // stay undrawn.
        for (x in 0..width step 4) {
            // One wavelength spans the width, and the swing is 80% of half the height: at height
            // 200 the line runs between 20 and 180.
            val y = mid + mid * 0.8f * sin(2 * PI * (x.toFloat() / width + shift)).toFloat()
            if (x == 0) path.moveTo(0f, y) else path.lineTo(x.toFloat(), y)
        }
        canvas.drawPath(path, paint)
    }
}
