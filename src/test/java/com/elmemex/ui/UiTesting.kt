package com.elmemex.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.hardware.Camera
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.util.ReflectionHelpers

/** What the screen tests share: the next screen started, the permission dialog answered, sensor readings fed. */
object UiTesting {
    val app get() = RuntimeEnvironment.getApplication()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun nextStarted(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className

    /** Answers PermissionHelper's dialog with OK, then the system request; returns the dialog's message. */
    fun answerPermission(activity: Activity, grant: Boolean): String {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val message = dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val request = shadowOf(activity).lastRequestedPermission
        if (grant) shadowOf(app).grantPermissions(*request.requestedPermissions)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // the system clears this when it delivers a result; the test delivers it itself
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
        idle()
        return message
    }

    /** Taps the flashlight on and off as on Android 5 (the legacy camera): the lit torch keeps its camera previewing. */
    fun legacyTorchToggles(owner: Any, tap: () -> Unit) {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true)
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 22)
        tap()
        val camera = ReflectionHelpers.getField<Camera>(owner, "torchCamera")
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.parameters.flashMode)
        assertTrue(shadowOf(camera).isPreviewing && !shadowOf(camera).isReleased)
        tap()
        assertTrue(shadowOf(camera).isReleased)
        assertNull(ReflectionHelpers.getField(owner, "torchCamera"))
    }

    fun sensor(type: Int): Sensor = ShadowSensor.newInstance(type).also { shadowOf(sensorManager()).addSensor(it) }

    fun send(sensor: Sensor, vararg values: Float) {
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build())
    }

    private fun sensorManager() = app.getSystemService(SensorManager::class.java)
}
