/*
 * Draws a grey 270° track, then a blue arc and needle in proportion to the value passed to
 * setDegree. That value is clamped to 0..120, decibel holds the clamped value, and each set
 * triggers a redraw.
 */
package com.elmemex.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/** The sound meter's dial: 0..120 dB over a 270° arc, with a needle at the value set. */
class SoundDiscView3(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var decibel = 0
        private set
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 8 * resources.displayMetrics.density
    }
    private val oval = RectF()

    fun setDegree(db: Int) {
        decibel = db.coerceIn(0, MAX_DB)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Subtracts the stroke width so the thick arc stays inside the view.
        val r = min(width, height) / 2f - paint.strokeWidth
        val cx = width / 2f
        val cy = height / 2f
        oval.set(cx - r, cy - r, cx + r, cy + r)
        paint.color = Color.LTGRAY
        // Canvas angles go clockwise from 3 o'clock, so starting at 135° (lower left) and sweeping
        // 270° ends at 45° and leaves a gap at the bottom.
        canvas.drawArc(oval, 135f, 270f, false, paint)
        // For 60 dB the sweep is 270 * 60 / 120 = 135, which puts the needle at 270°, straight up.
        val sweep = 270f * decibel / MAX_DB
        paint.color = Color.parseColor("#0E67FF")
        canvas.drawArc(oval, 135f, sweep, false, paint)
        val a = Math.toRadians(135.0 + sweep)
        canvas.drawLine(cx, cy, cx + (0.8 * r * cos(a)).toFloat(), cy + (0.8 * r * sin(a)).toFloat(), paint)
    }

    companion object {
        private const val MAX_DB = 120
    }
}
