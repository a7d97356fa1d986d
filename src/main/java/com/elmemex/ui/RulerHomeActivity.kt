/*
 * Serves as the home screen listing the measuring tools, with an action-bar button to
 * OtherToolsActivity and no back control. Each tile click goes to a companion-object handler that
 * receives the activity. Tools that need hardware ask for camera, audio or location through
 * PermissionHelper and open their screen only in the grant callback, while the ruler and
 * horizontal screens open directly. The flashlight is toggled in place, with flashOn tracking its
 * state across both the camera2 torch API and, before Android M, a held legacy Camera. Back
 * presses show an exit dialog, and analytics sessions are paired with onResume and onPause.
 */
package com.elmemex.ui

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.view.View
import android.widget.RelativeLayout
import com.elmemex.ui.activity.RangingActivity
import com.elmemex.ui.activity.RulerActivity
import com.umeng.analytics.MobclickAgent
import com.elmemex.base.baseclass.BaseActivity
import dialog.ExitDialog
import permission.PermissionHelper
import res.Drawables
import res.Ids
import res.Layouts
import util.ActivityNav
import util.ToastUtils

class RulerHomeActivity : BaseActivity() {
    /**
     * Torch state as last set by toggleFlashlight, where each tap flips this flag and the light
     * together. It is kept in the activity and not read back from the device.
     */
    private var flashOn = false
    /**
     * Holds the legacy camera only while the torch is on before Android M, and is null otherwise.
     * onDestroy therefore releases a camera only if the screen closes with the light still on.
     */
    private var torchCamera: android.hardware.Camera? = null

    override fun getLayoutId(): Int {
        return Layouts.activityRulerHome
    }

    override fun initView() {
        // This is the home screen, so the action bar shows no back control.
        setActionBarBackEnabled(false)

        setActionBarTitle("测量工具")
        setActionBarButton(Drawables.otherToolsIcon, { view -> openOtherTools(this, view) })

        findViewById<RelativeLayout>(Ids.rulerItem).setOnClickListener { view -> openRuler(this, view) }
        findViewById<RelativeLayout>(Ids.cycleRulerItem).setOnClickListener { view -> requestCameraForCycleRuler(this, view) }
        findViewById<RelativeLayout>(Ids.flashlightItem).setOnClickListener { view -> handleFlashClick(this, view) }
        findViewById<RelativeLayout>(Ids.soundItem).setOnClickListener { view -> requestAudioForSound(this, view) }
        findViewById<RelativeLayout>(Ids.compassItem).setOnClickListener { view -> requestLocationForCompass(this, view) }
        findViewById<RelativeLayout>(Ids.horizontalItem).setOnClickListener { view -> openHorizontalRuler(this, view) }
        findViewById<RelativeLayout>(Ids.distanceItem).setOnClickListener { view -> requestCameraForDistance(this, view) }
        findViewById<RelativeLayout>(Ids.handleItem).setOnClickListener { view -> requestCameraForHandle(this, view) }
    }

    override fun useActionBarLayout(): Boolean {
        return true
    }

    /**
     * super is not called here, so back never finishes the activity directly; what happens next is
     * left to ExitDialog.
     */
    override fun onBackPressed() {
        val dialog = ExitDialog(this)
        dialog.show()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onDestroy() {
        // Released before super so that a camera still held for the pre-M torch is freed when the
        // screen goes away with the light on.
        torchCamera?.release()
        super.onDestroy()
    }

    private fun toggleFlashlight() {
        // Without a flash feature the method stops after a toast and leaves flashOn unchanged.
        val hasCameraFlash = packageManager
            .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
        if (!hasCameraFlash) {
            ToastUtils.getInstance(this).show("当前手机不支持闪光灯")
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val cameraManager = getSystemService(CAMERA_SERVICE) as CameraManager
            val ids = cameraManager.cameraIdList
            // This default is used when no camera passes the filter below, for example when every
            // camera faces front or reports no flash.
            var cameraId = "0"
            // 选用带闪光灯的非前置摄像头
            for (id in ids) {
                val characteristics = cameraManager.getCameraCharacteristics(id)
                val lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING)
                val flashAvailable = characteristics
                    .get(CameraCharacteristics.FLASH_INFO_AVAILABLE)
                if (lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                    continue
                }
                if (flashAvailable == null || !flashAvailable) {
                    continue
                }
                // There is no break, so each qualifying camera overwrites cameraId and the last
                // one wins. For example, if back cameras "0" and "2" both have a flash, "2" is
                // used.
                cameraId = id
            }

            // The same camera is picked on each tap as long as the camera list is unchanged, so
            // turning the light off targets the camera that was turned on.
            if (!flashOn) {
                cameraManager.setTorchMode(cameraId, true)
                flashOn = true
            } else {
                cameraManager.setTorchMode(cameraId, false)
                flashOn = false
            }
        } else {
            // Camera.open() with no argument opens the first back-facing camera. The torch lasts
            // only while the camera is held and previewing, so it is released when the torch goes off.
            val camera = torchCamera ?: android.hardware.Camera.open()
            val p = camera.parameters
            if (!flashOn) {
                p.flashMode = android.hardware.Camera.Parameters.FLASH_MODE_TORCH
                flashOn = true
            } else {
                p.flashMode = android.hardware.Camera.Parameters.FLASH_MODE_OFF
                flashOn = false
            }
            // Writing the parameters back is what applies the flash mode; editing p alone changes
            // nothing on the camera.
            camera.parameters = p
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

    companion object {
        private fun openOtherTools(activity: RulerHomeActivity, view: View) {
            ActivityNav.open(activity, OtherToolsActivity::class.java)
        }

        private fun openRuler(activity: RulerHomeActivity, view: View) {
            ActivityNav.open(activity, RulerActivity::class.java)
        }

        /**
         * The camera-based tools share this pattern: the message and permission array go to
         * PermissionHelper, and the tool screen opens only from the grant callback.
         */
        private fun requestCameraForCycleRuler(activity: RulerHomeActivity, view: View) {
            PermissionHelper.request(
                activity,
                "我们将向您申请相机权限，该功能需要调用摄像头拍摄当前场景",
                arrayOf(Manifest.permission.CAMERA)
            ) {
                ActivityNav.open(activity, CycleRulerActivity::class.java)
            }
        }

        /**
         * Routes through the activity because toggleFlashlight is private to it and works on its
         * flashOn and torchCamera state; the companion object can reach those private members.
         */
        private fun handleFlashClick(activity: RulerHomeActivity, view: View) {
            activity.toggleFlashlight()
        }

        private fun requestAudioForSound(activity: RulerHomeActivity, view: View) {
            PermissionHelper.request(
                activity,
                "我们将向您申请录音权限，该功能需要调用麦克风采集当前场景下的声音",
                arrayOf(Manifest.permission.RECORD_AUDIO)
            ) {
                ActivityNav.open(activity, SoundActivity::class.java)
            }
        }

        /**
         * The compass asks for both fine and coarse location, the same pair the location tool
         * requests in OtherToolsActivity.
         */
        private fun requestLocationForCompass(activity: RulerHomeActivity, view: View) {
            PermissionHelper.request(
                activity,
                "我们将向您申请定位权限，该功能需要获得当前位置",
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            ) {
                ActivityNav.open(activity, CompassActivity::class.java)
            }
        }

        private fun openHorizontalRuler(activity: RulerHomeActivity, view: View) {
            ActivityNav.open(activity, HorizontalActivity::class.java)
        }

        private fun requestCameraForDistance(activity: RulerHomeActivity, view: View) {
            PermissionHelper.request(
                activity,
                "我们将向您申请相机权限，该功能需要调用摄像头拍摄当前场景",
                arrayOf(Manifest.permission.CAMERA)
            ) {
                ActivityNav.open(activity, RangingActivity::class.java)
            }
        }

        private fun requestCameraForHandle(activity: RulerHomeActivity, view: View) {
            PermissionHelper.request(
                activity,
                "我们将向您申请相机权限，该功能需要调用摄像头拍摄当前场景",
                arrayOf(Manifest.permission.CAMERA)
            ) {
                ActivityNav.open(activity, HandleActivity::class.java)
            }
        }
    }
}
