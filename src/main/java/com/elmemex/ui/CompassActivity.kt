/*
 * Keeps the latest accelerometer and magnetic-field readings. On each event from either sensor it
 * turns the pair into a rotation matrix and azimuth. It then writes the rounded degrees and one of
 * eight direction names, and rotates the north marker against the heading.
 */
package com.elmemex.ui

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorManager
import android.widget.TextView
import com.elmemex.measure.R

/** The heading in degrees and its direction name, from the accelerometer and the magnetic field. */
class CompassActivity : SensorActivity(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD) {
    private var gravity: FloatArray? = null
    private var geomagnetic: FloatArray? = null

    override fun getLayoutId() = R.layout.activity_compass

    override fun useActionBarLayout() = true

    override fun initView() {
        setActionBarTitle("指南针")
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) gravity = event.values.clone() else geomagnetic = event.values.clone()
        val rotation = FloatArray(9)
        // Returns until both sensors have reported at least once, and skips readings from which no
        // rotation matrix can be built.
        if (!SensorManager.getRotationMatrix(rotation, null, gravity ?: return, geomagnetic ?: return)) return
        val orientation = SensorManager.getOrientation(rotation, FloatArray(3))
        // The azimuth arrives in -180..180; adding 360 and taking the remainder maps -90 to 270.
        val degrees = ((Math.toDegrees(orientation[0].toDouble()) + 360) % 360).toFloat()
        findViewById<TextView>(R.id.tvDegree).text = "${Math.round(degrees) % 360}°"
        // Each name covers 45° centred on its heading. For 350°: (350 + 22.5) / 45 = 8.27, which
        // truncates to 8, and 8 % 8 = 0, north.
        findViewById<TextView>(R.id.tvDirection).text = DIRECTIONS[((degrees + 22.5f) / 45).toInt() % 8]
        findViewById<TextView>(R.id.tvNorth).rotation = -degrees
    }

    companion object {
        private val DIRECTIONS = arrayOf("北", "东北", "东", "东南", "南", "西南", "西", "西北")
    }
}
