/*
 * Opens the back camera when this view's surface is created, points the camera's preview at that
 * surface and starts it, then stops and frees the camera when the surface is destroyed. The view
 * registers itself as its own holder callback, so both steps follow the surface's life.
 */
package camera

import android.content.Context
import android.hardware.Camera
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView

/** The back camera's live picture, shown while the view's surface exists (portrait screens). */
class CameraPreview(context: Context, attrs: AttributeSet?) : SurfaceView(context, attrs), SurfaceHolder.Callback {
    private var camera: Camera? = null

    init {
        holder.addCallback(this)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // Camera.open throws a RuntimeException when the camera cannot be opened; camera is then
        // null and the preview and release calls below do nothing.
        camera = try {
            Camera.open()
        } catch (e: RuntimeException) {
            null
        }
        camera?.apply {
            setDisplayOrientation(90)
            setPreviewDisplay(holder)
            startPreview()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        camera?.stopPreview()
        camera?.release()
        camera = null
    }
}
