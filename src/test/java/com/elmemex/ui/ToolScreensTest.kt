/*
 * Drives each measuring screen under Robolectric with synthetic touches and sensor readings, then
 * checks the text the screen shows. A touch is a single down event sent straight to a view. Sensor
 * values go through the UiTesting helpers, and each sensor is created before its activity is set
 * up. Each accelerometer vector is built from g and an angle, so every expected reading can be
 * traced back to a sine and a cosine.
 */
package com.elmemex.ui

import android.hardware.Sensor
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.elmemex.measure.R
import com.elmemex.ui.UiTesting.idle
import com.elmemex.ui.UiTesting.send
import com.elmemex.ui.UiTesting.sensor
import com.elmemex.ui.activity.RangingActivity
import com.elmemex.ui.activity.RulerActivity
import com.elmemex.ui.dialog.RangingHelpDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import kotlin.math.cos
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class ToolScreensTest {
    /**
     * Standard gravity in m/s², the magnitude of every accelerometer vector sent below.
     */
    private val g = 9.81f

    /**
     * Sends only a down event at view-local coordinates, with the same down time and event time;
     * the assertions that follow rely on the press alone updating the screen.
     */
    private fun touch(view: View, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
    }

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun rulerShowsTheDraggedLengthAtTheDisplaysScale() {
        val ruler = Robolectric.setupActivity(RulerActivity::class.java)
        // At 254 dpi this gives 100 px per cm, so the touch below lands 500 px down and the ruler
        // reads 5.0 cm; the expectation holds whatever ydpi the test display reports.
        val pxPerCm = ruler.resources.displayMetrics.ydpi / 2.54f
        touch(ruler.findViewById(R.id.rulerView), 10f, pxPerCm * 5)
        assertEquals("5.0 cm", text(ruler, R.id.tvLength))
    }

    @Test
    fun protractorShowsTheArmsAngle() {
        val screen = Robolectric.setupActivity(CycleRulerActivity::class.java)
        val view = screen.findViewById<View>(R.id.protractorView)
        // A point 50 px right of and 50 px above the centre; screen y grows downwards, so the arm
        // rises at atan(50 / 50) = 45° from the horizontal.
        touch(view, view.width / 2f + 50, view.height / 2f - 50)
        assertEquals("45°", text(screen, R.id.tvAngle))
    }

    @Test
    fun compassFollowsTheSensors() {
        val accelerometer = sensor(Sensor.TYPE_ACCELEROMETER)
        val magnetic = sensor(Sensor.TYPE_MAGNETIC_FIELD)
        val compass = Robolectric.setupActivity(CompassActivity::class.java)
        // Flat and face up, so all of gravity lies on z.
        send(accelerometer, 0f, 0f, g)
        // The horizontal field points along +y, toward the top edge, so the top faces north: 0°.
        send(magnetic, 0f, 22f, -40f)
        assertEquals("0°", text(compass, R.id.tvDegree))
        assertEquals("北", text(compass, R.id.tvDirection))
        // Now the field points toward the left edge (-x), which puts north on the left and leaves
        // the top edge facing east: 90°.
        send(magnetic, -22f, 0f, -40f)
        assertEquals("90°", text(compass, R.id.tvDegree))
        assertEquals("东", text(compass, R.id.tvDirection))
    }

    @Test
    fun levelShowsTheTiltAndMovesTheBubbleUp() {
        val accelerometer = sensor(Sensor.TYPE_ACCELEROMETER)
        val level = Robolectric.setupActivity(HorizontalActivity::class.java)
        send(accelerometer, 0f, 0f, g)
        assertEquals("X: 0°", text(level, R.id.tvAngleX))
        assertEquals("Y: 0°", text(level, R.id.tvAngleY))
        // right edge 30° down: the bubble goes left, to the high side
        send(accelerometer, -g * sin(Math.PI / 6).toFloat(), 0f, g * cos(Math.PI / 6).toFloat())
        // atan2(-sin 30°, cos 30°) gives -30° on the X axis.
        assertEquals("X: -30°", text(level, R.id.tvAngleX))
        assertTrue(level.findViewById<View>(R.id.vBubble).translationX < 0)
    }

    @Test
    fun rangingGivesTheDistanceFromEyeHeightAndTilt() {
        val accelerometer = sensor(Sensor.TYPE_ACCELEROMETER)
        val ranging = Robolectric.setupActivity(RangingActivity::class.java)
        // The eye height is already in the field when the reading arrives.
        ranging.findViewById<EditText>(R.id.etEyeHeight).setText("1.6")
        // 60° from straight down: 1.6 m * tan 60°
        send(accelerometer, 0f, g * sin(Math.PI / 3).toFloat(), g * cos(Math.PI / 3).toFloat())
        // 1.6 × tan 60° = 1.6 × 1.732 ≈ 2.771, shown to two decimals.
        assertEquals("2.77 米", text(ranging, R.id.tvDistance))
        // Held upright, the device tilts 90° from straight down, where the tangent has no finite
        // value, so the distance shows the placeholder.
        send(accelerometer, 0f, g, 0f)
        assertEquals("--", text(ranging, R.id.tvDistance))
    }

    @Test
    fun rangingHelpPagesAndCloses() {
        val ranging = Robolectric.setupActivity(RangingActivity::class.java)
        ranging.findViewById<View>(R.id.tvHelp).performClick()
        // Runs the main-looper work the click posted, so the dialog exists before it is fetched.
        idle()
        val dialog = ShadowDialog.getLatestDialog() as RangingHelpDialog
        // Reads the resource id that each indicator ImageView's drawable was created from.
        val indicator = { id: Int -> shadowOf(dialog.findViewById<ImageView>(id).drawable).createdFromResId }
        assertEquals(R.drawable.n, indicator(R.id.E0))
        dialog.findViewById<ViewPager2>(R.id.C2).currentItem = 1
        idle()
        // Paging moves drawable n from the first indicator to the second, so n marks the current
        // page and m marks the others.
        assertEquals(R.drawable.m, indicator(R.id.E0))
        assertEquals(R.drawable.n, indicator(R.id.F0))
        dialog.findViewById<View>(R.id.tvIKnow).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun handheldShowsTheSightLinesAngle() {
        val accelerometer = sensor(Sensor.TYPE_ACCELEROMETER)
        val handle = Robolectric.setupActivity(HandleActivity::class.java)
        // y carries g·cos 30° and z carries -g·sin 30°, so the top edge points up and the screen
        // faces partly down; the screen reports this tilt as 30°.
        send(accelerometer, 0f, g * cos(Math.PI / 6).toFloat(), -g * sin(Math.PI / 6).toFloat())
        assertEquals("仰角 30°", text(handle, R.id.tvTilt))
    }
}
