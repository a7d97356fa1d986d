/*
 * Draws a column meter: setDecibel clamps the level and asks for a redraw, and onDraw turns the
 * level into a count of lit columns, each column taller than the one before it.
 */
package com.ixravo.module_decibel.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A column meter: of [COLUMNS] bars, as many light up as the level reaches out of 0..[MAX_DB] dB. */
class ColumnarDecibel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val onPaint = Paint().apply { color = Color.parseColor("#28C57C") }
    private val offPaint = Paint().apply { color = Color.parseColor("#DDDDDD") }
    private var decibel = 0f

    fun setDecibel(db: Float) {
        decibel = db.coerceIn(0f, MAX_DB)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Columns are lit in proportion to the level: 65 dB gives 65/120*12 = 6.5, truncated to 6,
        // so only 120 dB lights all 12.
        val lit = (decibel / MAX_DB * COLUMNS).toInt()
        val slot = width.toFloat() / COLUMNS
        for (i in 0 until COLUMNS) {
            // Column i reaches (i+1)/12 of the height, so the first column is a twelfth high and
            // the last fills the view.
            val top = height * (1 - (i + 1f) / COLUMNS)
            // Each bar takes the middle half of its slot, leaving a quarter of the slot empty on
            // each side.
            canvas.drawRect(i * slot + slot / 4, top, (i + 1) * slot - slot / 4, height.toFloat(), if (i < lit) onPaint else offPaint)
        }
    }

    private companion object {
        const val COLUMNS = 12
        const val MAX_DB = 120f
    }
}
