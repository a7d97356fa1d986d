package com.elmemex.ui.activity

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.measure.R
import com.elmemex.ui.dialog.RangingHelpDialog
import kotlin.math.sqrt

/**
 * Distance to the point on the ground under the sight: the camera looks down at angle a from the
 * vertical (from the accelerometer), so the distance is the eye height times tan(a).
 */
class RangingActivity : BaseActivity(), SensorEventListener {
    private lateinit var sensorManager: SensorManager

    override fun getLayoutId() = R.layout.activity_ranging

    override fun useActionBarLayout() = true

    override fun initView() {
        setActionBarTitle("测距仪")
        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        findViewById<View>(R.id.tvHelp).setOnClickListener { RangingHelpDialog(this).show() }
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
        val eyeHeight = findViewById<EditText>(R.id.etEyeHeight).text.toString().toFloatOrNull()
        // z > 0 only while the back camera looks below the horizon
        findViewById<TextView>(R.id.tvDistance).text =
            if (eyeHeight == null || z <= 0f) "--" else String.format("%.2f 米", eyeHeight * sqrt(x * x + y * y) / z)
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) = Unit
}
