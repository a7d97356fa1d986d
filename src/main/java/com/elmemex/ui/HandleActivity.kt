package com.elmemex.ui

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.widget.TextView
import com.elmemex.measure.R
import kotlin.math.asin
import kotlin.math.sqrt

/** Hand-held sighting: the camera's picture with the angle of its line of sight above the horizon. */
class HandleActivity : SensorActivity(Sensor.TYPE_ACCELEROMETER) {

    override fun getLayoutId() = R.layout.activity_handle

    override fun useActionBarLayout() = true

    override fun initView() {
        setActionBarTitle("手持测量")
    }

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = event.values
        val g = sqrt(x * x + y * y + z * z)
        if (g == 0f) return
        // the back camera looks along -z: up when z < 0, down when z > 0
        findViewById<TextView>(R.id.tvTilt).text = "仰角 ${Math.round(Math.toDegrees(asin(-z / g).toDouble()))}°"
    }
}
