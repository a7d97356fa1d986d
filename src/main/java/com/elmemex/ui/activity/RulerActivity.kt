/*
 * Pairs a drawn ruler with a length label. The view converts the marker's y position into
 * centimetres and reports it through onMarkerMoved. The screen formats that value to one decimal
 * and starts the label at 0.0 cm.
 */
package com.elmemex.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.measure.R

/** An on-screen ruler at the display's real scale: the length from zero to the dragged marker shows in cm. */
class RulerActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_ruler

    override fun useActionBarLayout() = true

    override fun initView() {
        setActionBarTitle("尺子")
        val length = findViewById<TextView>(R.id.tvLength)
        val ruler = findViewById<RulerView>(R.id.rulerView)
        ruler.onMarkerMoved = { cm -> length.text = String.format("%.1f cm", cm) }
        ruler.onMarkerMoved(0f)
    }

    /** Millimetre ticks down the left edge from the display's ydpi, zero at the top; a marker line the user drags. */
    class RulerView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
        /**
         * ydpi is pixels per inch along the screen's height, and an inch is 25.4 mm; 440 ydpi
         * gives about 17.3 px per mm.
         */
        private val pxPerMm = resources.displayMetrics.ydpi / 25.4f
        private val density = resources.displayMetrics.density
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 14 * density; strokeWidth = density }
        private var markerY = 0f
        var onMarkerMoved: (Float) -> Unit = {}

        override fun onDraw(canvas: Canvas) {
            paint.color = Color.BLACK
            var mm = 0
            // Draws one tick per millimetre, from the top down to the last one that still fits in
            // the view's height.
            while (mm * pxPerMm <= height) {
                val y = mm * pxPerMm
                // Centimetre ticks are 28dp long, half-centimetre ticks 20dp and the rest 12dp; mm
                // 15 gets a 20dp tick.
                val tick = density * if (mm % 10 == 0) 28 else if (mm % 5 == 0) 20 else 12
                canvas.drawLine(0f, y, tick, y, paint)
                // Labels only whole centimetres, so mm 30 shows "3". The label's baseline is half
                // the text size below the tick.
                if (mm % 10 == 0) canvas.drawText((mm / 10).toString(), tick + 4 * density, y + paint.textSize / 2, paint)
                mm++
            }
            paint.color = Color.RED
            canvas.drawLine(0f, markerY, width.toFloat(), markerY, paint)
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            markerY = event.y.coerceAtLeast(0f)
            // Converts pixels to mm, then to cm. At 17.3 px per mm, y = 346 is about 20 mm and
            // shows as 2.0 cm.
            onMarkerMoved(markerY / pxPerMm / 10)
            invalidate()
            return true
        }
    }
}
