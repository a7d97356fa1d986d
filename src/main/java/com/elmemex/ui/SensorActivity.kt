/*
 * Registers itself for the default sensor of each type the subclass passes, on resume and at
 * SENSOR_DELAY_UI. On pause it unregisters from all of them, so subclasses only implement
 * onSensorChanged.
 */
package com.elmemex.ui

import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.elmemex.base.baseclass.BaseActivity

/** A tool screen that listens to the sensors of [sensorTypes] while it is in front. */
abstract class SensorActivity(private vararg val sensorTypes: Int) : BaseActivity(), SensorEventListener {
    private val sensorManager by lazy { getSystemService(SENSOR_SERVICE) as SensorManager }

    override fun onResume() {
        super.onResume()
        for (type in sensorTypes) {
            // A type the device lacks gives null and is skipped.
            sensorManager.getDefaultSensor(type)?.let { sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI) }
        }
    }

    override fun onPause() {
        sensorManager.unregisterListener(this)
        super.onPause()
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) = Unit
}
