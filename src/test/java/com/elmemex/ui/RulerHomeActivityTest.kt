/*
 * Checks the ruler home screen. It covers the action bar title and icon, tiles that start their
 * tool directly, and tiles that ask for a permission first and open only when it is granted. It
 * also covers the flashlight, which toggles the torch on the back camera that has a flash, and the
 * exit dialog shown on back. Each test gets its own RulerHomeActivity; answerPermission and
 * nextStarted come from UiTesting and are used for every permission prompt and started intent.
 */
package com.elmemex.ui

import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.elmemex.measure.R
import com.elmemex.ui.UiTesting.answerPermission
import com.elmemex.ui.UiTesting.app
import com.elmemex.ui.UiTesting.nextStarted
import com.elmemex.ui.activity.RangingActivity
import com.elmemex.ui.activity.RulerActivity
import dialog.ExitDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RulerHomeActivityTest {
    private val home = Robolectric.setupActivity(RulerHomeActivity::class.java)

    private fun click(id: Int) = home.findViewById<android.view.View>(id).performClick()

    @Test
    fun titleIconAndTilesOpenTheirTools() {
        // The action bar's children are searched by type, so the title TextView and the icon
        // ImageView are found without their ids.
        val bar = home.findViewById<ViewGroup>(R.id.actionbar)
        val children = (0 until bar.childCount).map { bar.getChildAt(it) }
        assertTrue(children.any { it is TextView && it.text == "测量工具" })
        children.first { it is ImageView }.performClick()
        assertEquals(OtherToolsActivity::class.java.name, nextStarted(home))
        click(R.id.rulerItem)
        assertEquals(RulerActivity::class.java.name, nextStarted(home))
        click(R.id.horizontalItem)
        assertEquals(HorizontalActivity::class.java.name, nextStarted(home))
    }

    @Test
    fun permissionTilesAskFirstAndOpenOnlyWhenGranted() {
        click(R.id.cycleRulerItem)
        assertEquals("我们将向您申请相机权限，该功能需要调用摄像头拍摄当前场景", answerPermission(home, false))
        // A denied prompt starts nothing, so nextStarted yields null.
        assertNull(nextStarted(home))
        click(R.id.cycleRulerItem)
        answerPermission(home, true)
        assertEquals(CycleRulerActivity::class.java.name, nextStarted(home))
        // the camera is granted now: these open at once
        click(R.id.distanceItem)
        assertEquals(RangingActivity::class.java.name, nextStarted(home))
        click(R.id.handleItem)
        assertEquals(HandleActivity::class.java.name, nextStarted(home))
        click(R.id.soundItem)
        // Sound and compass still show a prompt even after the camera grant, and each is answered
        // yes.
        answerPermission(home, true)
        assertEquals(SoundActivity::class.java.name, nextStarted(home))
        click(R.id.compassItem)
        answerPermission(home, true)
        assertEquals(CompassActivity::class.java.name, nextStarted(home))
    }

    @Test
    fun flashlightTogglesTheBackCameraWithAFlash() {
        val cameras = app.getSystemService(CameraManager::class.java)
        // Three cameras: back without a flash, front with a flash, and back with a flash. Only
        // camera 2 meets both conditions, so the torch is expected on it alone.
        for ((id, facing, flash) in listOf(Triple("0", CameraCharacteristics.LENS_FACING_BACK, false),
                Triple("1", CameraCharacteristics.LENS_FACING_FRONT, true), Triple("2", CameraCharacteristics.LENS_FACING_BACK, true))) {
            val c = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(c).set(CameraCharacteristics.LENS_FACING, facing)
            shadowOf(c).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash)
            shadowOf(cameras).addCamera(id, c)
        }
        // The flash system feature must also be reported, or the tile takes the unsupported path
        // checked below.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true)
        click(R.id.flashlightItem)
        assertTrue(shadowOf(cameras).getTorchMode("2"))
        // A second click turns the same torch off again.
        click(R.id.flashlightItem)
        assertFalse(shadowOf(cameras).getTorchMode("2"))

        // Once the feature is withdrawn, the click ends in the unsupported-flash toast.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false)
        click(R.id.flashlightItem)
        assertEquals("当前手机不支持闪光灯", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun flashlightBeforeAndroid6StaysLit() = UiTesting.legacyTorchToggles(home) { click(R.id.flashlightItem) }

    @Test
    fun backAsksBeforeLeaving() {
        // Back shows an ExitDialog; cancel dismisses it and leaves the activity running.
        home.onBackPressed()
        var dialog = ShadowDialog.getLatestDialog() as ExitDialog
        dialog.findViewById<android.view.View>(R.id.tvExitCancel).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(home.isFinishing)
        home.onBackPressed()
        // The latest dialog is read again after the second back, so confirm is clicked on the
        // dialog that press showed.
        dialog = ShadowDialog.getLatestDialog() as ExitDialog
        dialog.findViewById<android.view.View>(R.id.tvExitConfirm).performClick()
        assertTrue(home.isFinishing)
    }
}
