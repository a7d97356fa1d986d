package com.elmemex.ui

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.widget.TextView
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.measure.R
import kotlin.math.asin
import kotlin.math.sqrt

/** Hand-held sighting: the camera's picture with the angle of its line of sight above the horizon. */
class HandleActivity : BaseActivity(), SensorEventListener {
    private lateinit var sensorManager: SensorManager

    override fun getLayoutId() = R.layout.activity_handle

    override fun useActionBarLayout() = true

    override fun initView() {
        setActionBarTitle("手持测量")
        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
    }

    override fun onResume() {
        super.onResume()
        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let { sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI) }
    }

    override fun onPause() {
        sensorManager.unregisterListener(this)
        super.onPause()
    }

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = event.values
        val g = sqrt(x * x + y * y + z * z)
        if (g == 0f) return
        // the back camera looks along -z: up when z < 0, down when z > 0
        findViewById<TextView>(R.id.tvTilt).text = "仰角 ${Math.round(Math.toDegrees(asin(-z / g).toDouble()))}°"
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) = Unit
}
