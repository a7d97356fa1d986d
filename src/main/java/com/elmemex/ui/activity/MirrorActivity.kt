/*
 * Shows a full-screen live preview from one camera in a TextureView and lets a vertical slider
 * change the preview's exposure compensation. initView reads the camera's characteristics and
 * installs the listeners, and the first open happens once the view's texture becomes available.
 * onOpened wraps that texture in a Surface and creates a session on it, then onConfigured builds a
 * repeating preview request. The slider changes and resubmits that same kept builder. Pausing
 * closes the session and the device, and resuming reopens the camera, but only after the texture
 * has been available once.
 */
package com.elmemex.ui.activity

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.os.Handler
import android.os.Looper
import android.util.Range
import android.view.Surface
import android.view.TextureView
import android.view.WindowManager
import android.widget.SeekBar
import android.widget.Toast

import com.elmemex.base.baseclass.BaseActivity
import camera.CameraUtils
import androidx.core.content.ContextCompat
import com.elmemex.R
import com.elmemex.widget.VerticalSeekBar
import util.ScreenUtils

class MirrorActivity : BaseActivity() {
    private val cameraManager by lazy {
        getSystemService(Context.CAMERA_SERVICE) as CameraManager
    }
    /**
     * The same id string is used for getCameraCharacteristics and openCamera, so the stream map
     * and AE range always describe the device that is opened.
     */
    private var cameraId = 1
    /**
     * Bound to the looper of whichever thread first reads it, which is the thread that calls
     * openCamera, so camera and session callbacks are delivered on that thread.
     */
    private val backgroundHandler by lazy { Handler(Looper.myLooper()!!) }
    private lateinit var cameraCharacteristics: CameraCharacteristics
    private lateinit var surfaceTextureListener: TextureView.SurfaceTextureListener
    private lateinit var openCallBack: CameraDevice.StateCallback
    private lateinit var sessionCallback: CameraCaptureSession.StateCallback
    private var cameraDevice: CameraDevice? = null
    private var captureSession: CameraCaptureSession? = null
    private lateinit var surface: Surface
    /**
     * Null when the device reports no compensation range; applyExposure then only shows a toast.
     */
    private var aeRange: Range<Int>? = null
    private var captureRequestBuilder: CaptureRequest.Builder? = null
    /**
     * Becomes true only when the texture is available, so onResume does not open the camera before
     * there is a surface to draw into.
     */
    private var cameraReady: Boolean = false

    override fun getLayoutId() = R.layout.activity_mirror

    private fun initCallbacks() {
        surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(
                surface: SurfaceTexture,
                width: Int,
                height: Int
            ) {
                // Any later open goes through onResume instead, because this callback is not
                // repeated after a pause while the texture survives.
                cameraReady = true
                openCamera()
            }

            // Returning true lets the view release the SurfaceTexture.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture) = true

            override fun onSurfaceTextureSizeChanged(
                surface: SurfaceTexture,
                width: Int,
                height: Int
            ) = Unit

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) = Unit
        }

        openCallBack = object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) {
                cameraDevice = camera
                val surfaceTexture = findViewById<TextureView>(R.id.textureView).surfaceTexture
                val configs = cameraCharacteristics.get(
                    CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP
                )
                val supportedSize = configs?.getOutputSizes(SurfaceTexture::class.java)
                    ?.toList()

                // 打开相机失败提示
                if (supportedSize == null) {
                    Toast.makeText(this@MirrorActivity, "打开相机失败", Toast.LENGTH_SHORT)
                        .show()
                    return
                }

                // A null result leaves the texture buffer at its default size, and the preview
                // still starts.
                val previewSize = CameraUtils.getPreviewSize(
                    true,
                    ScreenUtils.getScreenWidth(this@MirrorActivity),
                    ScreenUtils.getScreenHeight(this@MirrorActivity),
                    supportedSize
                )

                if (previewSize != null) {
                    surfaceTexture?.setDefaultBufferSize(previewSize.width, previewSize.height)
                }
                // Must be set before the session is created, because onConfigured adds this same
                // surface as the request target. The previous opening's surface is released first.
                if (::surface.isInitialized) surface.release()
                surface = Surface(surfaceTexture)
                val captureList = listOf(surface)

                cameraDevice?.createCaptureSession(
                    captureList, sessionCallback, backgroundHandler
                )
            }

            // The session built on this device is not closed here, so captureSession can still
            // point at it until onPause or onDestroy.
            override fun onDisconnected(camera: CameraDevice) = camera.close()

            override fun onError(camera: CameraDevice, error: Int) = camera.close()
        }

        sessionCallback = object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(session: CameraCaptureSession) {
                captureSession = session
                // The builder is kept so applyExposure can change it and resubmit it on the same
                // session. A reopened camera keeps the exposure that the slider last set.
                val exposure = captureRequestBuilder?.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION)
                // A fresh builder is needed for each opened device, because the previous one
                // belongs to a closed camera.
                captureRequestBuilder = cameraDevice
                    ?.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
                captureRequestBuilder?.addTarget(surface)
                captureRequestBuilder?.set(
                    CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                )
                exposure?.let { captureRequestBuilder?.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, it) }
                val capture = captureRequestBuilder?.build()
                if (capture != null) {
                    captureSession?.setRepeatingRequest(capture, null, backgroundHandler)
                }
            }

            // On failure no request is ever sent, so the preview stays blank and slider moves have
            // no effect.
            override fun onConfigureFailed(session: CameraCaptureSession) = Unit
        }
    }

    private fun openCamera() {
        // Without camera permission this returns silently and does not ask for it, so the preview
        // never starts.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) return
        cameraManager.openCamera(
            cameraId.toString(),
            openCallBack,
            backgroundHandler
        )
    }

    private fun setupSeekBar() {
        findViewById<VerticalSeekBar>(R.id.seekBar).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // fromUser is ignored, so the progress set in code in initView also goes
                    // through here. If that call runs before a session is configured, the builder
                    // is null and nothing is sent.
                    applyExposure(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) = Unit

                override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
            }
        )
    }

    private fun applyExposure(progress: Int) {
        val aeRangeBackups = aeRange ?: run {
            Toast.makeText(this, "调整亮度失败", Toast.LENGTH_SHORT).show()
            return
        }
        // Maps progress 0..100 linearly onto the range with integer division. For example, with a
        // range of -12..12, progress 50 gives 24*50/100-12 = 0, and progress 33 gives 792/100-12 =
        // -5.
        val exposure = (aeRangeBackups.upper - aeRangeBackups.lower) * progress / 100 + aeRangeBackups.lower
        // This check only fails when progress lies outside 0..100.
        if (!aeRangeBackups.contains(exposure)) return
        captureRequestBuilder?.set(
            CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION,
            exposure
        )
        // Replacing the repeating request on the same session applies the new exposure without
        // reconfiguring the session.
        captureRequestBuilder?.build()?.let {
            captureSession?.setRepeatingRequest(it, null, backgroundHandler)
        }
    }

    override fun initView() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // These calls must run before initCallbacks and before the listener is attached, because
        // onOpened reads cameraCharacteristics.
        cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId.toString())
        aeRange = cameraCharacteristics.get(
            CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE
        )
        initCallbacks()
        findViewById<TextureView>(R.id.textureView).surfaceTextureListener = surfaceTextureListener
        setupSeekBar()
        // Puts the slider at the middle, which maps to the midpoint of the compensation range.
        findViewById<VerticalSeekBar>(R.id.seekBar).progress = 50
    }

    override fun onDestroy() {
        super.onDestroy()
        captureSession?.close()
        cameraDevice?.close()
    }

    override fun onPause() {
        // The session is closed before the device it was created from, which is then closed as
        // well. The next open builds a new session.
        captureSession?.close()
        cameraDevice?.close()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // On the first resume the texture is usually not ready yet, so that first open comes from
        // onSurfaceTextureAvailable instead.
        if (cameraReady) {
            openCamera()
        }
    }
}
