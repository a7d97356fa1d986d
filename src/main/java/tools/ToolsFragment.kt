/*
 * Shows a panel of measuring tools and sends each tap to a private handler that starts the
 * matching screen. Some handlers first send non-VIP users to PayActivity, and others ask for a
 * runtime permission and open their screen from the callback passed to PermissionHelper. The flash
 * entry turns the torch on and off itself: on API 23 and above through CameraManager, and below
 * that through a Camera object kept in torchCamera. flashOn is shared by both paths. onViewReady
 * builds the ad, onResume shows or hides the ad and VIP views, and onDestroy releases any camera
 * still held.
 */
package tools

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import ad.AdLoader
import com.elmemex.base.baseclass.BaseFragment
import com.elmemex.ui.CompassActivity
import com.elmemex.ui.CycleRulerActivity
import com.elmemex.ui.HandleActivity
import com.elmemex.ui.HorizontalActivity
import com.elmemex.ui.SoundActivity
import com.elmemex.ui.activity.MirrorActivity
import com.elmemex.ui.activity.PayActivity
import com.elmemex.ui.activity.RangingActivity
import com.elmemex.ui.activity.RulerActivity
import permission.PermissionHelper
import res.Ids
import res.Layouts
import res.Strings
import util.ActivityNav
import util.ToastUtils
import vip.VipManager as VipChecker

class ToolsFragment : BaseFragment() {

    /**
     * Holds the torch state this fragment last asked for, not a value read back from the device.
     * Each tap simply flips it and sends the opposite request.
     */
    private var flashOn = false
    /**
     * Set only while the pre-M torch is on, so the next tap can turn off and release the same
     * Camera instead of opening a second one.
     */
    private var torchCamera: Camera? = null

    /**
     * Created in onViewReady and loaded once per view. Later visits only change the visibility of
     * its containers.
     */
    private var adView: AdLoader? = null

    private fun openHorizontal(view: View?) {
        ActivityNav.open(requireContext(), HorizontalActivity::class.java)
    }

    private fun toggleFlash() {
        // Shows a toast and returns before either path runs when the device reports no flash, so
        // flashOn stays as it was.
        if (!context!!.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            ToastUtils.getInstance(requireContext()).show(Strings.noFlash)
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val cameramanager = context!!.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            var camerId = "0" // Used when no non-front camera with a flash is found
            // The loop keeps the last match, not the first. If ids "0" and "2" are both non-front
            // with a flash, "2" is used.
            for (id in cameramanager.cameraIdList) {
                val characteristics = cameramanager.getCameraCharacteristics(id)
                //Checking if camera is at the back or front and has a flash
                if (characteristics.get(CameraCharacteristics.LENS_FACING) != CameraCharacteristics.LENS_FACING_FRONT
                    && characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
                ) {
                    camerId = id //setting the CameraID to your rear camera id
                }
            }
            // The id is worked out again on every tap, so on and off go to the same id as long as
            // cameraIdList returns the same order.
            if (!flashOn) {
                // turn on flash light
                cameramanager.setTorchMode(camerId, true)
                flashOn = true
            } else {
                // turn off flash light
                cameramanager.setTorchMode(camerId, false)
                flashOn = false
            }
        } else {
            // Camera.open() with no argument opens the first back-facing camera. The torch lasts
            // only while the camera is held and previewing, so it is released when the torch goes off.
            var camera = torchCamera ?: Camera.open()
            // getParameters returns a copy, so the flash mode set below has no effect until it is
            // assigned back to camera.parameters.
            var parameters = camera.parameters
            if (!flashOn) {
                parameters.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                flashOn = true
            } else {
                parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
                flashOn = false
            }
            camera.parameters = parameters
            // The torch needs the preview running, so preview starts after the parameters are
            // applied. Turning off stops the preview and releases the camera, then clears the
            // field so the next tap opens a fresh one.
            if (flashOn) {
                camera.startPreview()
                torchCamera = camera
            } else {
                camera.stopPreview()
                camera.release()
                torchCamera = null
            }
        }
    }

    private fun openRanging(view: View?) {
        // Non-VIP users go to PayActivity and the ranging screen is not opened. Only VIP users
        // reach the camera permission request.
        if (!VipChecker.isVip(true)) {
            startActivity(Intent(context, PayActivity::class.java))
        } else {
            context?.let {
                // The trailing lambda is the only place RangingActivity is started, so the screen
                // opens only through PermissionHelper's callback. The string is the reason text
                // shown for the camera request.
                PermissionHelper.request(
                    it, "我们将向您申请相机权限，该功能需要调用摄像头拍摄当前场景",
                    arrayOf(Manifest.permission.CAMERA)
                ) { ActivityNav.open(requireContext(), RangingActivity::class.java) }
            }
        }
    }

    /**
     * Unlike ranging, this entry has no VIP check and only needs the camera permission.
     */
    private fun openHandle(view: View?) {
        context?.let {
            PermissionHelper.request(
                it, "我们将向您申请相机权限，该功能需要调用摄像头拍摄当前场景",
                arrayOf(Manifest.permission.CAMERA)
            ) { ActivityNav.open(requireContext(), HandleActivity::class.java) }
        }
    }

    /**
     * Starts the activity with a plain Intent instead of ActivityNav, but it is still behind the
     * camera permission callback.
     */
    private fun openMirror(view: View?) {
        context?.let {
            PermissionHelper.request(
                it, "我们将向您申请相机权限，该功能需要调用摄像头拍摄当前场景",
                arrayOf(Manifest.permission.CAMERA)
            ) { startActivity(Intent(context, MirrorActivity::class.java)) }
        }
    }

    /**
     * Uses the same VIP check as openRanging, but asks for no permission because the ruler does
     * not use the camera.
     */
    private fun openRuler(view: View?) {
        if (!VipChecker.isVip(true)) {
            startActivity(Intent(context, PayActivity::class.java))
        } else
            ActivityNav.open(requireContext(), RulerActivity::class.java)
    }

    private fun openPayIcon(view: View?) {
        startActivity(Intent(context, PayActivity::class.java))
    }

    /**
     * Does the same thing as openPayIcon, so the text and the icon of the VIP entry lead to the
     * same screen.
     */
    private fun openPayText(view: View?) {
        startActivity(Intent(context, PayActivity::class.java))
    }

    private fun requestCycleRulerPermission(view: View?) {
        context?.let {
            PermissionHelper.request(
                it, "我们将向您申请相机权限，该功能需要调用摄像头拍摄当前场景",
                arrayOf(Manifest.permission.CAMERA)
            ) { ActivityNav.open(requireContext(), CycleRulerActivity::class.java) }
        }
    }

    private fun requestSoundPermission(view: View?) {
        context?.let {
            PermissionHelper.request(
                it, "我们将向您申请麦克风权限，该功能需要调用麦克风采集当前场景的声音",
                arrayOf(Manifest.permission.RECORD_AUDIO)
            ) { ActivityNav.open(requireContext(), SoundActivity::class.java) }
        }
    }

    /**
     * Asks for both fine and coarse location in one request before opening the compass.
     */
    private fun requestCompassPermission(view: View?) {
        context?.let {
            PermissionHelper.request(
                it, "我们将向您申请位置权限，该功能需要获取当前位置信息",
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) { ActivityNav.open(requireContext(), CompassActivity::class.java) }
        }
    }

    /**
     * Ignores the view and only toggles the torch.
     */
    private fun onFlashClick(view: View?) {
        toggleFlash()
    }

    override fun getLayoutId(): Int {
        return Layouts.fragmentTools
    }

    /**
     * Every listener passes the tapped view on, but none of the handlers reads it.
     */
    override fun onViewReady() {
        requireView().findViewById<LinearLayout>(Ids.rulerLayout).setOnClickListener { v -> openRuler(v) }
        requireView().findViewById<ImageView>(Ids.cycleRulerIcon)
            .setOnClickListener { v -> requestCycleRulerPermission(v) }
        requireView().findViewById<ImageView>(Ids.flashIcon)
            .setOnClickListener { v -> onFlashClick(v) }
        requireView().findViewById<ImageView>(Ids.soundIcon)
            .setOnClickListener { v -> requestSoundPermission(v) }
        requireView().findViewById<ImageView>(Ids.compassIcon)
            .setOnClickListener { v -> requestCompassPermission(v) }
        requireView().findViewById<ImageView>(Ids.horizontalIcon).setOnClickListener { v ->
            openHorizontal(v)
        }
        requireView().findViewById<LinearLayout>(Ids.rangingLayout).setOnClickListener { v -> openRanging(v) }
        requireView().findViewById<ImageView>(Ids.handleIcon).setOnClickListener { v -> openHandle(v) }
        requireView().findViewById<ImageView>(Ids.mirrorIcon).setOnClickListener { v -> openMirror(v) }
        requireView().findViewById<TextView>(Ids.vipText).setOnClickListener { v ->
            openPayText(v)
        }
        requireView().findViewById<ImageView>(Ids.vipIcon)
            .setOnClickListener { v -> openPayIcon(v) }
        // The ad is built only while the fragment is attached to an activity. It uses the
        // frameLayout and bannerAd views from this layout, the same ones onResume hides for VIP
        // users.
        activity?.run {
            adView = AdLoader.Builder(this, "list_page")
                .setAdContainer(requireView().findViewById(Ids.frameLayout))
                .setBannerContainer(requireView().findViewById(Ids.bannerAd)).build()
            adView?.load()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Releases only the Camera held by the pre-M torch path. A torch turned on through
        // CameraManager is not changed here.
        torchCamera?.release()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Checked again on every resume, so a user coming back from PayActivity after paying has
        // the ad containers and both VIP entry views hidden without the view being rebuilt.
        if (VipChecker.isVip(false))
            hideViews(
                requireView().findViewById(Ids.bannerAd),
                requireView().findViewById(Ids.frameLayout),
                requireView().findViewById(Ids.vipText),
                requireView().findViewById(Ids.vipIcon)
            )
        else
            showViews(
                requireView().findViewById(Ids.bannerAd),
                requireView().findViewById(Ids.frameLayout),
                requireView().findViewById(Ids.vipText),
                requireView().findViewById(Ids.vipIcon)
            )
    }
}
