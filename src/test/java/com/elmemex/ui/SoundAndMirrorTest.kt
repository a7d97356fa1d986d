/*
 * Runs the sound meter and mirror screens on shadowed hardware. Loud, applied to the whole class,
 * fixes MediaRecorder's maximum amplitude; NoSharedStorage, applied to one test, makes
 * getExternalCacheDir return null. The sound tests poll the decibel label until it reads 60 dB and
 * check that the disc view agrees. The mirror tests register one front camera with an exposure
 * range and two output sizes, hand the TextureView a surface, and read the activity's cameraDevice
 * and captureRequestBuilder fields by reflection.
 */
package com.elmemex.ui

import android.Manifest
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.MediaRecorder
import android.os.SystemClock
import android.util.Range
import android.util.Size
import android.view.MotionEvent
import android.view.TextureView
import android.widget.TextView
import com.elmemex.measure.R
import com.elmemex.ui.UiTesting.app
import com.elmemex.ui.UiTesting.idle
import com.elmemex.ui.activity.MirrorActivity
import com.elmemex.widget.SoundDiscView3
import com.elmemex.widget.VerticalSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SoundAndMirrorTest.Loud::class])
class SoundAndMirrorTest {

    /** A microphone hearing a sound of amplitude 1000 (60 dB). */
    @Implements(MediaRecorder::class)
    class Loud : ShadowMediaRecorder() {
        @Implementation
        protected fun getMaxAmplitude() = 1000
    }

    /** Shared storage that is not mounted. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    class NoSharedStorage : ShadowContextImpl() {
        @Implementation
        protected fun getExternalCacheDir(): File? = null
    }

    /**
     * Reuses the sound test body with the extra shadow, so the meter must still reach its reading
     * when there is no shared cache directory.
     */
    @Test
    @Config(shadows = [NoSharedStorage::class])
    fun soundMeterRecordsIntoItsOwnCacheWithoutSharedStorage() = soundMeterShowsTheMicrophonesLevel()

    @Test
    fun soundMeterShowsTheMicrophonesLevel() {
        // The permission is granted before setup, so the activity finds it already held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val controller = Robolectric.buildActivity(SoundActivity::class.java).setup()
        val text = controller.get().findViewById<TextView>(R.id.decibelText)
        // The label may update after setup returns, so the test polls up to 100 times, idling then
        // sleeping 20 ms, for about 2 s.
        for (i in 0 until 100) {
            idle()
            if (text.text == "60 dB") break
            Thread.sleep(20)
        }
        assertEquals("60 dB", text.text.toString())
        assertEquals(60, controller.get().findViewById<SoundDiscView3>(R.id.soundDisc).decibel)
        // Taking the activity through pause, stop and destroy runs its teardown while the recorder
        // is active.
        controller.pause().stop().destroy()
    }

    private fun openMirror(): MirrorActivity {
        // Camera 1 is front-facing with exposure compensation from -12 to 12 and two output sizes
        // to choose from.
        val c = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(c).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT)
        shadowOf(c).set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, Range(-12, 12))
        shadowOf(c).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
            StreamConfigurationMapBuilder.newBuilder().addOutputSize(Size(1920, 1080)).addOutputSize(Size(640, 480)).build())
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("1", c)
        val mirror = Robolectric.setupActivity(MirrorActivity::class.java)
        val texture = mirror.findViewById<TextureView>(R.id.textureView)
        // SurfaceTexture(0) uses texture name 0, which is enough for the activity to receive a
        // surface.
        val surface = SurfaceTexture(0)
        texture.setSurfaceTexture(surface)
        // The listener is invoked directly with a 1080 × 1920 view size because nothing else here
        // calls it; !! fails at once if the activity set no listener.
        texture.surfaceTextureListener!!.onSurfaceTextureAvailable(surface, 1080, 1920)
        idle()
        return mirror
    }

    @Test
    fun mirrorShowsTheFrontCameraAndTheSliderSetsExposure() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val mirror = openMirror()
        assertNotNull(ReflectionHelpers.getField<CameraDevice>(mirror, "cameraDevice"))
        val bar = mirror.findViewById<VerticalSeekBar>(R.id.seekBar)
        // Both events use the same timestamp, since only their positions matter to the slider.
        val now = SystemClock.uptimeMillis()
        val request = { ReflectionHelpers.getField<CaptureRequest.Builder>(mirror, "captureRequestBuilder").get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION) }
        // the top of the slider is the brightest, its lower quarter darker
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 0f, 0))
        // A touch at y 0 gives the top of the range, 12.
        assertEquals(12, request())
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5f, bar.height * 0.75f, 0))
        // Three quarters down the slider the assertions fit a linear map over the 24-step span: 12
        // − 0.75 × 24 = −6.
        assertEquals(-6, request())
    }

    @Test
    fun mirrorStaysClosedWithoutTheCamera() {
        // Without the camera permission granted, the activity never opens a device and the field
        // stays null.
        val mirror = openMirror()
        assertNull(ReflectionHelpers.getField<CameraDevice>(mirror, "cameraDevice"))
    }
}
