/*
 * On each accelerometer event, writes the angle of the x and y components against z. It also moves
 * the bubble by the x and y components divided by the vector's length, scaled to the free room
 * inside the level frame.
 */
package com.elmemex.ui

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.view.View
import android.widget.TextView
import com.elmemex.measure.R
import kotlin.math.atan2
import kotlin.math.sqrt

/** A level: the tilt on both axes in degrees from the accelerometer; the bubble moves to the high side. */
class HorizontalActivity : SensorActivity(Sensor.TYPE_ACCELEROMETER) {

    override fun getLayoutId() = R.layout.activity_horizontal

    override fun useActionBarLayout() = true

    override fun initView() {
        setActionBarTitle("水平仪")
    }

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = event.values
        val g = sqrt(x * x + y * y + z * z)
        // g is the divisor for the bubble's offset below.
        if (g == 0f) return
        findViewById<TextView>(R.id.tvAngleX).text = "X: ${Math.round(Math.toDegrees(atan2(x, z).toDouble()))}°"
        findViewById<TextView>(R.id.tvAngleY).text = "Y: ${Math.round(Math.toDegrees(atan2(y, z).toDouble()))}°"
        val bubble = findViewById<View>(R.id.vBubble)
        // Uses half the free width, so a full 1g on x moves the bubble to the frame's edge. For
        // example, a 300 px frame and a 60 px bubble give 120 px.
        val room = (findViewById<View>(R.id.flLevel).width - bubble.width) / 2f
        bubble.translationX = x / g * room
        bubble.translationY = -y / g * room
    }
}
