/*
 * Wires a drawn protractor to a degree label. The view keeps the arm angle, redraws on every touch
 * and reports each new angle through onAngleChanged. The screen rounds that angle into the label,
 * and calls the callback once with 0 so the label starts at 0°.
 */
package com.elmemex.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.measure.R
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/** A protractor over the camera's picture: the user drags its arm and the angle shows in degrees. */
class CycleRulerActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_cycle_ruler

    override fun useActionBarLayout() = true

    override fun initView() {
        setActionBarTitle("量角器")
        val angle = findViewById<TextView>(R.id.tvAngle)
        val protractor = findViewById<ProtractorView>(R.id.protractorView)
        protractor.onAngleChanged = { degrees -> angle.text = "${Math.round(degrees)}°" }
        protractor.onAngleChanged(0f)
    }

    /** A half circle marked every 10°, its centre in the middle of the view; the arm follows the finger. */
    class ProtractorView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 2 * resources.displayMetrics.density
        }
        private val oval = RectF()
        private var angle = 0f
        /**
         * The screen sets this before any touch; the default does nothing.
         */
        var onAngleChanged: (Float) -> Unit = {}

        override fun onDraw(canvas: Canvas) {
            val cx = width / 2f
            val cy = height / 2f
            // The radius is 90% of the smaller half-side, so the half circle fits inside both the
            // width and the height.
            val r = min(cx, cy) * 0.9f
            oval.set(cx - r, cy - r, cx + r, cy + r)
            paint.color = Color.WHITE
            // Canvas angles run clockwise from 3 o'clock, so starting at 180° and sweeping 180°
            // draws the upper half.
            canvas.drawArc(oval, 180f, 180f, false, paint)
            canvas.drawLine(cx - r, cy, cx + r, cy, paint)
            for (d in 0..180 step 10) {
                val a = Math.toRadians(d.toDouble())
                // Every third tick (0°, 30°, ..., 180°) starts deeper, at 85% of the radius
                // instead of 92%.
                val inner = if (d % 30 == 0) 0.85f * r else 0.92f * r
                // Screen y grows downward, so the sines are subtracted to put the marks above the
                // centre.
                canvas.drawLine(cx + inner * cos(a).toFloat(), cy - inner * sin(a).toFloat(), cx + r * cos(a).toFloat(), cy - r * sin(a).toFloat(), paint)
            }
            paint.color = Color.RED
            val a = Math.toRadians(angle.toDouble())
            canvas.drawLine(cx, cy, cx + r * cos(a).toFloat(), cy - r * sin(a).toFloat(), paint)
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            // atan2 with y flipped gives the math angle from the centre, in -180..180. A touch
            // straight above the centre gives 90.
            val degrees = Math.toDegrees(atan2((height / 2f - event.y).toDouble(), (event.x - width / 2f).toDouble())).toFloat()
            // below the base line the arm stays on the nearer end of the scale
            angle = if (degrees >= 0) degrees else if (degrees < -90) 180f else 0f
            onAngleChanged(angle)
            invalidate()
            return true
        }
    }
}
