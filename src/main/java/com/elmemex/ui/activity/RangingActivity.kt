package com.elmemex.ui.activity

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.elmemex.measure.R
import com.elmemex.ui.SensorActivity
import com.elmemex.ui.dialog.RangingHelpDialog
import kotlin.math.sqrt

/**
 * Distance to the point on the ground under the sight: the camera looks down at angle a from the
 * vertical (from the accelerometer), so the distance is the eye height times tan(a).
 */
class RangingActivity : SensorActivity(Sensor.TYPE_ACCELEROMETER) {

    override fun getLayoutId() = R.layout.activity_ranging

    override fun useActionBarLayout() = true

    override fun initView() {
        setActionBarTitle("测距仪")
        findViewById<View>(R.id.tvHelp).setOnClickListener { RangingHelpDialog(this).show() }
    }

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = event.values
        val eyeHeight = findViewById<EditText>(R.id.etEyeHeight).text.toString().toFloatOrNull()
        // z > 0 only while the back camera looks below the horizon
        findViewById<TextView>(R.id.tvDistance).text =
            if (eyeHeight == null || z <= 0f) "--" else String.format("%.2f 米", eyeHeight * sqrt(x * x + y * y) / z)
    }
}
